/*
 * Hibernate SQL function that renders an HQL full_text_search call as a PostgreSQL "@@ to_tsquery"
 * match and reports its result as boolean. It takes two arguments (field, query) or three (text
 * search config, field, query), and falls back to the portuguese config when none is given.
 */
package br.dorrorio.database;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.BooleanType;
import org.hibernate.type.Type;

public class PostgreSQLFullTextSearchFunction implements SQLFunction {

    public String render(List args, SessionFactoryImplementor factory) {

        // Argument count is checked first so the index lookups below can't run past the list; 0, 1
        // or 4+ arguments fail here.
        if (args.size() < 2 || args.size() > 3) {
            throw new IllegalArgumentException("The function must be passed 2 or 3 arguments");
        }

        // The list holds already-rendered SQL fragments, so with three arguments the config, field
        // and value are taken in that order; with two the config is left empty and the indexes
        // shift down by one.
        String ftsConfig = args.size() == 3 ? (String) args.get(0) : "";
        String field = args.size() == 3 ? (String) args.get(1) : (String) args.get(0);
        String value = args.size() == 3 ? (String) args.get(2) : (String) args.get(1);
        String fragment = null;

        // An empty config selects the default; for example field "d.texto" and value "?" give
        // "d.texto @@ to_tsquery('portuguese', ?)".
        if (ftsConfig == null || ftsConfig.equals("")) {
            fragment = field + " @@ to_tsquery('portuguese', " + value + ")";
        } else {
            fragment = field + " @@ to_tsquery(" + ftsConfig + ", " + value + ")";
        }

        return fragment;
    }

    public Type getReturnType(Type columnType, Mapping mapping) throws QueryException {
        return new BooleanType();
    }

    public boolean hasArguments() {
        return true;
    }

    public boolean hasParenthesesIfNoArguments() {
        return false;
    }

    /**
     * The type-aware overload ignores the type and delegates, so both render paths produce the
     * same fragment.
     */
    public String render(Type type, List args, SessionFactoryImplementor factory) throws QueryException {
        return render(args, factory);
    }

}
