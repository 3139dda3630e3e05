package br.dorrorio.core;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Read-only query helpers over the inherited getEntityManager; none of them begins or commits a
 * transaction.
 */
public abstract class AbstractBasicFilter extends ServiceConnection {

    private static final Log4jWrapper log = new Log4jWrapper(AbstractBasicFilter.class, null);

    /**
     * Executa uma consulta EJB-QL nomeada do EJB
     *
     * @param namedQuery ID dado para a query
     * @param params Array de parâmetros
     * @param maxResults máximo de registros
     *
     */
    protected List<? extends Object> executeNamedQuery(String namedQuery, Object[][] params, int maxResults) {
        log.debug("Executando consulta EJB-QL nomeada " + namedQuery);
        EntityManager manager = getEntityManager();
        Query query = manager.createNamedQuery(namedQuery);
        // Zero or a negative maxResults means no limit.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        if (params != null) {
            // Each params row is {name, value}; the name must be a String matching a named
            // parameter. Unlike executeQuery, a null name is not skipped.
            for (int i = 0; i < params.length; i++) {
                log.debug(">>> Parâmetro: " + params[i][0] + " = " + params[i][1]);
                query.setParameter((String) params[i][0], params[i][1]);
            }
        }
        List<? extends Object> result = query.getResultList();
        log.debug(">>> Itens retornados: " + result.size());
        return result;
    }

    /**
     * Executa uma consulta EJB-QL do EJB
     *
     * @param ejbql Consulta EJB-QL
     * @param params Array de parâmetros
     * @param maxResults máximo de registros
     *
     */
    protected List<? extends Object> executeQuery(String ejbql, Object[][] params, int maxResults) {
        // startRow -1 leaves the first result unchanged, so results start at the first row.
        return executeQuery(ejbql, params, maxResults, -1);
    }

    /**
     * Executa uma consulta EJB-QL do EJB a partir de uma posição desejada
     *
     * @param ejbql Consulta EJB-QL
     * @param params Array de parâmetros
     * @param maxResults máximo de registros
     * @param startRow primeira linha de resultado
     *
     */
    protected List<? extends Object> executeQuery(String ejbql, Object[][] params, int maxResults, int startRow) {
        log.debug("Executando consulta EJB-QL: " + ejbql);
        EntityManager manager = getEntityManager();
        Query query = manager.createQuery(ejbql);

        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        // Zero and negatives are ignored; e.g. startRow 20 with maxResults 10 returns rows 20 to
        // 29, counted from zero.
        if (startRow > 0) {
            query.setFirstResult(startRow);
        }
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // Rows whose name is null are skipped rather than bound.
                if (params[i][0] != null) {
                    log.debug(">>> Parâmetro: " + params[i][0] + " = " + params[i][1]);
                    query.setParameter((String) params[i][0], params[i][1]);
                }
            }
        }
        List<? extends Object> result = query.getResultList();
        log.debug(">>> Itens retornados: " + result.size());
        return result;
    }

    /**
     * Executa uma query SQL nativa
     *
     * @param sql consulta em SQL padrão
     * @param params Array de parâmetros
     * @param maxResults máximo de registros
     *
     */
    protected List<? extends Object> executeNativeQuery(String sql, Object[][] params, int maxResults) {
        log.debug("Executando consulta SQL: " + sql);
        EntityManager manager = getEntityManager();
        Query query = manager.createNativeQuery(sql);
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        if (params != null) {
            // Same {name, value} row format as executeNamedQuery, with no skipping of null names.
            for (int i = 0; i < params.length; i++) {
                log.debug(">>> Parâmetro: " + params[i][0] + " = " + params[i][1]);
                query.setParameter((String) params[i][0], params[i][1]);
            }
        }
        List<? extends Object> result = query.getResultList();
        log.debug(">>> Itens retornados: " + result.size());
        return result;
    }

    /**
     * Busca uma entidade de acordo com sua classe e o valor de sua chave primária
     *
     * @param entityClass Classe da entidade a ser procurada
     * @param id Valor da chave primária
     */
    protected <T> T findByPK(Class<T> entityClass, long id) {
        EntityManager manager = getEntityManager();
        // Returns null when no row has this key; id is boxed to Long, so the entity's primary key
        // type must accept a Long.
        T result = manager.find(entityClass, id);
        log.debug("Buscar entidade " + entityClass.getName() + " pelo ID " + id);
        log.debug((result == null ? ">>> Não Encontrado " : ">>> Encontrado ") + entityClass.getName() + " de ID " + id);
        return result;
    }

    /**
     * Busca uma entidade de acordo com o nome de sua classe, seu campo e seu valor; retorna o primeiro resultado
     *
     * @param entityClass Classe da entidade a ser procurada
     * @param fieldName Nome do campo a ser procurado
     * @param fieldValue Valor do parâmetro a ser procurado
     */
    protected <T> T findByField(Class<T> entityClass, String fieldName, Object fieldValue) {
        // fieldName goes into the query text as is, so it must be a mapped property name; only the
        // value is bound. Example: pkg.User and login give FROM pkg.User WHERE login = :pParam.
        StringBuilder query = new StringBuilder("FROM ");
        query.append(entityClass.getName());
        query.append(" WHERE ");
        query.append(fieldName);
        query.append(" = :pParam");
        log.debug("Buscar entidade " + entityClass.getName() + " por campo: " + query.toString());
        Object ret = null;
        EntityManager manager = getEntityManager();
        Query q = manager.createQuery(query.toString());
        q.setParameter("pParam", fieldValue);
        List<? extends Object> result = q.getResultList();
        // With several matches the first row is returned in whatever order the database yields,
        // since there is no ORDER BY; no match gives null.
        if (result != null && !result.isEmpty()) {
            ret = result.get(0);
        }
        log.debug((ret == null ? ">>> Não Encontrado " : ">>> Encontrado ") + entityClass.getName() + " por campo: " + query.toString());
        return (T) ret;
    }
}
