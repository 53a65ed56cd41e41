// Stand-in for Realm (io.realm): marks a class that the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
