package com.briritor.kernel.store.sqlite.entity;

/**
 * A row of the app's DataStaticInfo table. No code of the app reads or writes its columns; the table is
 * kept in the schema and carried over by the upgrade migration.
 */
public class DataStaticInfo {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
