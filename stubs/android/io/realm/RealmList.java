// Stand-in for Realm (io.realm): a list field of a Realm object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
