// Stand-in for the Firebase client's error: a read that got no data.
package com.firebase.client;

public class FirebaseError {
}
