// Stand-in for Realm (io.realm): the served Realm loads only Android devices' native libraries and
// the app uses its pre-10 API. Objects live in memory, in the process, for as long as it runs.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
