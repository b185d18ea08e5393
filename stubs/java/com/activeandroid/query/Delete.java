/** Stand-in for the ActiveAndroid ORM (not served): the start of a query that deletes rows. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
