// Stand-in for com.gu:option (see Option.java): a function run for its effect.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
