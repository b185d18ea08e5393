/** Stand-in for the ActiveAndroid ORM (not served): the start of a query that reads models. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
