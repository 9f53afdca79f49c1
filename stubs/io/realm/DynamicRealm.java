package io.realm;

public class DynamicRealm {
    DynamicRealm(Realm realm) {
    }
}
