// Stand-in for Firebase's instance ID result: the token service is not on these machines.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
