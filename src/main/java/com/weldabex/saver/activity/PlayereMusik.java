package com.weldabex.saver.activity;

/**
 * Audio player: PlayereVideo plays any media URL or file with the cover as its background.
 */
public class PlayereMusik extends PlayereVideo {
}
