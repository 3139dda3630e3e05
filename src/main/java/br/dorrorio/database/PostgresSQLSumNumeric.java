/*
 * Hibernate SQL function that renders sum_numeric(x) as SUM(x) and always types the result as
 * BigDecimal, whatever the column type.
 */
package br.dorrorio.database;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.Type;

public class PostgresSQLSumNumeric implements SQLFunction{

	public Type getReturnType(Type columnType, Mapping mapping) throws QueryException {
		return new BigDecimalType();
	}

	public boolean hasArguments() {
		return true;
	}

	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	/**
	 * Only the first rendered argument is used: sum_numeric(v.valor) becomes "SUM(v.valor)", extra
	 * arguments are dropped, and an empty list throws IndexOutOfBoundsException.
	 */
	public String render(Type type, List args, SessionFactoryImplementor factory) throws QueryException {
		String sql = "SUM(";
		sql += args.get(0).toString();
		sql += ")";
		return sql;
	}

}
