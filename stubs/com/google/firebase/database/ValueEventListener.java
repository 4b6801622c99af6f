/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (Firebase's client is not served
 * here). Called on the main thread with the data at the listened location.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
