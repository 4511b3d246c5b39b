/*
 * Runs top to bottom once. The full configuration-store schema comes first, because every later
 * save writes to its tables; the keytab table is then chained on its own versions. Each store is
 * then written to, and what it returns is printed. It ends by removing the temporary keytab file
 * and calling System.exit.
 */
package com.jaltatia.cas.example;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.datastore.KeytabStoreImpl;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import com.jaltatia.cas.test.Steps;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A caller of the library: builds the schema with the library's own upgrade-step factories, then
 * saves and reads back a few settings, a directory server with its attribute mappings and a keytab
 * through StoresHolder. Run it with ./example.sh, with Cassandra on 127.0.0.1:9042.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        Schema.configurationStore();
        // Its own version names, k0 and k1, keep this step apart from the v-numbered chain that
        // Schema uses.
        Steps.run(KeytabStoreImpl.createKeytabTable(new SessionFactory("CAS_Common_Data"), "k0", "k1"));

        ConfigurationStore configurationStore = StoresHolder.getConfigurationStore();
        configurationStore.setSystemName("example-system");
        configurationStore.setRestFrontendHost("cas.example.test");
        // No scheme is set, so the printed scheme is whatever the store returns without one.
        configurationStore.setRestFrontendPort(8443);
        System.out.println("system name: " + configurationStore.getSystemName());
        System.out.println("REST front end: " + configurationStore.getRestFrontendScheme() + "://"
                + configurationStore.getRestFrontendHost() + ":" + configurationStore.getRestFrontendPort());

        // Named example-ldap; the mappings and the lookup below use the same key.
        ServerConfigParams server = new ServerConfigParams("example-ldap");
        server.setServerType("OpenLDAP");
        server.setLdapUrl("ldap://ldap.example.test:389");
        server.setBindDN("cn=admin,dc=example,dc=test");
        server.setBindCredential("secret");
        server.setBaseCtxDN("dc=example,dc=test");
        server.setUidAttrID("uid");
        server.setAuthDirectory(true);
        server.setProvenance(1);
        configurationStore.saveServerConfigParams(server);
        System.out.println("directory server: " + configurationStore.getServerConfigurationWithKey("example-ldap"));

        LdapAttributeMappingsDataStore mappings = StoresHolder.getLdapAttrMappingsStore();
        // Two mappings for the example-ldap directory, each pairing a name with an LDAP attribute.
        mappings.setAttributeMappings(Arrays.asList(
                new LdapAttribute("EmailAddress-1", "mail", true, "example-ldap"),
                new LdapAttribute("Surname", "sn", true, "example-ldap")), "example-ldap");
        System.out.println("attribute mappings: " + mappings.getAttributeMapStringsForDir("example-ldap"));

        // A real file is needed because saveKeytabFile takes a File.
        File keytab = File.createTempFile("example", ".keytab");
        Files.write(keytab.toPath(), "keytab bytes".getBytes());
        KeytabStore keytabStore = StoresHolder.getKeytabStore();
        keytabStore.saveKeytabFile(keytab, "example.test");
        System.out.println("keytab for example.test: "
                + new String(keytabStore.getKeytabFiles().get("example.test")));
        keytab.delete();
        // Ends the JVM with status 0 without waiting for any non-daemon threads still running.
        System.exit(0);
    }
}
