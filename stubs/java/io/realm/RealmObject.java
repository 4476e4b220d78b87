// Stand-in for Realm (io.realm, an object database not served by any registry here): the base of
// a stored class. Nothing here stores objects; a Message is a plain object.
package io.realm;

/**
 * The class is empty here; Realm's RealmObject offers methods such as isValid, isManaged and
 * deleteFromRealm.
 */
public abstract class RealmObject {
}
