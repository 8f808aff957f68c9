/*
 * Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database (a
 * server that can't be had here). The in-memory tree refuses no read, so only fromException
 * makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final String details;

    private DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("The database raised an exception", String.valueOf(e));
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
