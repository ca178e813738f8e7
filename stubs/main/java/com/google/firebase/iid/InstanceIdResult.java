// Stand-in for Firebase instance id's result (see FirebaseInstanceId here).
package com.google.firebase.iid;

/**
 * Lacks getId, which Firebase's InstanceIdResult has beside getToken.
 */
public interface InstanceIdResult {
    String getToken();
}
