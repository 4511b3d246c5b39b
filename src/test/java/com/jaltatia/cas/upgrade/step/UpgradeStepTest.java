/*
 * Runs upgrade steps against a live Cassandra session and checks the resulting schema. One
 * keyspace is created before all tests and dropped after them. Each test uses its own table name,
 * so tests share only the keyspace. chain builds a two-step run from version "1" to "3" that the
 * Steps helper executes, and columns reads system_schema to see which columns exist. The tests
 * cover reruns, rollback in reverse order, and steps aimed at a keyspace that doesn't exist.
 */
package com.jaltatia.cas.upgrade.step;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpgradeStepTest {

    /**
     * One shared factory serves setup, every test and teardown.
     */
    private static final SessionFactory SF = new SessionFactory();
    private static final String KS = "cas_step_test";

    @BeforeAll
    static void createKeyspace() throws UpgradeException {
        // This step goes from version "0" to "1", so the chain that starts at "1" follows on from
        // it.
        Steps.run(new AddKeyspaceUpgradeStep(SF, "0", "1", KS));
    }

    @AfterAll
    static void dropKeyspace() {
        // IF EXISTS lets the drop succeed even when the keyspace was never created.
        SF.getSession().execute("DROP KEYSPACE IF EXISTS " + KS);
    }

    /** Table (id, seq) keyed, then a column: "1" -> "2" -> "3". */
    private static List<UpgradeStep> chain(String table) {
        // List order is run order: index 0 creates the table and index 1 adds the column, and the
        // rollback test relies on these indexes.
        return Arrays.asList(
                new AddTableUpgradeStep(SF, "1", "2", KS, table,
                        Arrays.asList(new ColumnDefinition("id"), new ColumnDefinition("seq", DataType.cint()),
                                new ColumnDefinition("name")),
                        Arrays.asList("id", "seq")),
                new AddColumnUpgradeStep(SF, "2", "3", KS, table, new ColumnDefinition("age", DataType.cint())));
    }

    private static List<String> columns(String table) {
        List<String> names = new ArrayList<>();
        // A table that doesn't exist yields no rows, so this returns an empty list.
        for (Row row : SF.getSession().execute("SELECT column_name FROM system_schema.columns"
                + " WHERE keyspace_name = ? AND table_name = ?", KS, table)) {
            names.add(row.getString("column_name"));
        }
        return names;
    }

    @Test
    void chainCreatesTableAndAddsColumn() throws Exception {
        Steps.run(chain("chain_table"));
        Steps.run(chain("chain_table")); // a rerun finds table and column and changes nothing
        // The age column exists here only because the second step ran.
        SF.getSession().execute("INSERT INTO cas_step_test.chain_table (id, seq, name, age) VALUES (?, ?, ?, ?)", "a", 1, "x", 7);
        // seq is usable in the WHERE clause only as a clustering column
        Row row = SF.getSession().execute("SELECT name, age FROM cas_step_test.chain_table WHERE id = ? AND seq = ?", "a", 1).one();
        assertEquals("x", row.getString("name"));
        assertEquals(7, row.getInt("age"));
    }

    @Test
    void rollbackUndoesInReverseOrder() throws Exception {
        List<UpgradeStep> steps = chain("rollback_table");
        Steps.run(steps);
        assertTrue(columns("rollback_table").contains("age"));
        assertTrue(steps.get(1).canBeRolledBack() && steps.get(0).canBeRolledBack());
        // Rollback goes in reverse of run order, so the column step at index 1 is undone first.
        steps.get(1).runRollback(System.out);
        assertFalse(columns("rollback_table").contains("age"));
        assertTrue(columns("rollback_table").contains("name"));
        steps.get(0).runRollback(System.out);
        // An empty list means the table is gone from the system schema.
        assertTrue(columns("rollback_table").isEmpty());
    }

    @Test
    void stepOnMissingKeyspaceFails() {
        // No step creates keyspace cas_step_missing, so each step is expected to fail on its own,
        // not as part of a chain.
        UpgradeStep table = new AddTableUpgradeStep(SF, "1", "2", "cas_step_missing", "t",
                Arrays.asList(new ColumnDefinition("id")), Arrays.asList("id"));
        UpgradeStep column = new AddColumnUpgradeStep(SF, "2", "3", "cas_step_missing", "t", new ColumnDefinition("c"));
        assertThrows(UpgradeException.class, () -> table.runUpgrade(System.out));
        assertThrows(UpgradeException.class, () -> column.runUpgrade(System.out));
    }
}
