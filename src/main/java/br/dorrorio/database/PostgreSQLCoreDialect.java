/*
 * Extends Hibernate's PostgreSQL dialect so HQL can call full_text_search and sum_numeric,
 * rendered by the two custom function classes.
 */
package br.dorrorio.database;

import org.hibernate.dialect.PostgreSQLDialect;

public class PostgreSQLCoreDialect extends PostgreSQLDialect {

    public PostgreSQLCoreDialect() {

        registerFunction("full_text_search", new PostgreSQLFullTextSearchFunction());
        registerFunction("sum_numeric", new PostgresSQLSumNumeric());

    }
}
