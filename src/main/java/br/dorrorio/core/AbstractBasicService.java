package br.dorrorio.core;

import br.dorrorio.exception.ServiceValidationException;

import java.io.Serializable;

import javax.persistence.Query;

import org.hibernate.Session;
import org.hibernate.ejb.EntityManagerImpl;

/**
 * Write helpers: the AndCommit methods begin and commit their own transaction, while save, delete
 * and flush work inside the caller's.
 */
public abstract class AbstractBasicService extends AbstractBasicFilter implements Serializable {

    private static final long serialVersionUID = 8680814864032857552L;
    private static final Log4jWrapper log = new Log4jWrapper(AbstractBasicService.class, null);

    /**
     * Faz a inicialização do provedor de persistência e métodos necessários
     */
    protected void initService() {
        // Called only for the side effect of obtaining the factory.
        getEntityManagerFactory();
    }

    /**
     * Fecha a conexão com o banco de dados, liberando recursos de memória
     */
    protected void closeService() {
        // Closes the whole factory, not only this service's EntityManager.
        getEntityManagerFactory().close();
    }

    /**
     * Executa uma instrução EJB-QL de alteração em lote Exemplo:
     * executeUpdate("DELETE FROM Pedido p where p.pedidoID = :id", new Object[][]{{"id", pedido.getCodigo()}} );
     *
     * @param ejbql instrução SQL
     * @param params Parâmetros
     */
    protected void executeUpdate(String ejbql, Object[][] params) {
        log.debug("Executando EJB-QL de alteração em lote: " + ejbql);
        // If a transaction is already active it belongs to the caller: the update joins it and is
        // neither committed nor cleared here.
        boolean outsideTransaction = false;
        if (!getTransaction().isActive()) {
            beginTransaction();
        } else {
            outsideTransaction = true;
        }
        try {
            Query query = getEntityManager().createQuery(ejbql);
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (params[i][0] != null) {
                        log.debug(">>> Parâmetro: " + params[i][0] + " = " + params[i][1]);
                        query.setParameter((String) params[i][0], params[i][1]);
                    }
                }
            }
            query.executeUpdate();
            // Only a transaction begun here is committed; the context is cleared because bulk
            // updates bypass managed entities, which would otherwise keep stale state.
            if (!outsideTransaction) {
                commit();
                getEntityManager().clear();
            }
        } catch (Exception ex) {
            // Rollback also runs for a caller's transaction, undoing its earlier work; every
            // failure, even ServiceValidationException from commit, is rethrown as
            // RuntimeException.
            rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Executa uma query SQL de alteração; exemplo: executeNativeUpdate("update pedido set idpersonagem=4 where
     * id_pedido=?id", new Object[][]{{"id", "346510"}});
     *
     * @param sql instrução SQL
     * @param params Array de parâmetros
     */
    protected void executeNativeUpdate(String sql, Object[][] params) {
        log.debug("Executando SQL de alteração: " + sql);
        boolean outsideTransaction = false;
        if (!getTransaction().isActive()) {
            beginTransaction();
        } else {
            outsideTransaction = true;
        }
        try {
            Query query = getEntityManager().createNativeQuery(sql);
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // Unlike executeUpdate, rows with a null name are not skipped.
                    log.debug(">>> Parâmetro: " + params[i][0] + " = " + params[i][1]);
                    query.setParameter((String) params[i][0], params[i][1]);
                }
            }
            query.executeUpdate();
            if (!outsideTransaction) {
                commit();
                getEntityManager().clear();
            }
        } catch (Exception ex) {
            rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Grava a entidade informada e faça commit manual em seguida
     *
     * @param objeto Entidade a ser gravada
     */
    protected void saveAndCommit(Object objeto) throws ServiceValidationException {
        log.debug("Pedido de gravação de objeto: " + objeto.getClass().getName());
        // EntityTransaction.begin throws IllegalStateException when a transaction is already
        // active, so this must not be called inside one.
        beginTransaction();
        try {
            // merge returns a managed copy while the argument stays detached; values assigned on
            // save appear only on that copy, which is not returned.
            Object result = getEntityManager().merge(objeto);
            commit();
            getEntityManager().clear();
            log.debug(">>> Gravado objeto: " + result.getClass().getName());
        } catch (Exception ex) {
            log.debug(">>> Não foi gravado objeto: " + objeto.getClass().getName());
            // Guarded because a failed commit can leave no active transaction to roll back.
            if (getTransaction().isActive()) {
                getTransaction().rollback();
                getEntityManager().clear();
            }
            // Exceptions the helper maps surface as ServiceValidationException; anything else is
            // wrapped unchecked.
            ex = FunctionsHelper.sqlExceptionToServiceValidationException(ex);
            if (ex instanceof ServiceValidationException) {
                throw (ServiceValidationException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Grava entidade em transação ativa (sem commit/try{} automático)
     *
     * @param objeto Entidade a ser gravada
     */
    protected <T> T save(T objeto) {
        log.debug("Pedido de gravação em transação de objeto: " + objeto.getClass().getName());
        // Neither begins nor commits; the write reaches the database only on the caller's commit
        // or a flush. Callers should keep using the returned managed copy.
        T result = getEntityManager().merge(objeto);
        log.debug(">>> Gravado em transação objeto: " + result.getClass().getName());
        return result;
    }

    /**
     * Executa flush manual na sessão de entidade
     */
    protected void flush() {
        log.debug("Pedido de flush manual");
        // The cast to Hibernate's EntityManagerImpl ties this to the Hibernate provider; any other
        // EntityManager type throws ClassCastException.
        Session session = ((EntityManagerImpl) getEntityManager()).getSession();
        session.flush();
    }

    /**
     * Inicia transação de dados
     */
    protected void beginTransaction() {
        getTransaction().begin();
        log.debug("Iniciada transação de banco de dados");
    }

    /**
     * Consolida a transação
     */
    protected void commit() throws ServiceValidationException {
        try {
            getTransaction().commit();
            // Clearing detaches every entity, so objects loaded earlier must be merged again
            // before further changes are tracked.
            getEntityManager().clear();
            log.debug("Consolidada transação de banco de dados");
        } catch (Exception ex) {
            ex = FunctionsHelper.sqlExceptionToServiceValidationException(ex);
            if (ex instanceof ServiceValidationException) {
                throw (ServiceValidationException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Cancela a transação, se houver uma ativa
     */
    protected void rollback() {
        // Does nothing when no transaction is active, so it can be called from any catch block.
        if (inTransaction()) {
            getTransaction().rollback();
            getEntityManager().clear();
            log.debug("Cancelada transação de banco de dados");
        }
    }

    /**
     * Indica se uma transação está em uso
     */
    protected boolean inTransaction() {
        return getTransaction().isActive();
    }

    /**
     * Exclui a entidade informada e faça commit manual em seguida
     *
     * @param objeto Entidade a ser excluída
     */
    protected void deleteAndCommit(Object objeto) throws ServiceValidationException {
        log.debug("Pedido de exclusão de objeto: " + objeto.getClass().getName());
        beginTransaction();
        try {
            // remove accepts only managed instances, so a detached object is merged first and the
            // managed copy is removed.
            if (!getEntityManager().contains(objeto)) {
                objeto = getEntityManager().merge(objeto);
            }
            getEntityManager().remove(objeto);
            commit();
            getEntityManager().clear();
            log.debug(">>> Excluído objeto: " + objeto.getClass().getName());
        } catch (Exception ex) {
            log.debug(">>> Não excluído objeto: " + objeto.getClass().getName());
            if (getTransaction().isActive()) {
                getTransaction().rollback();
                getEntityManager().clear();
            }
            ex = FunctionsHelper.sqlExceptionToServiceValidationException(ex);
            if (ex instanceof ServiceValidationException) {
                throw (ServiceValidationException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Exclui a entidade informada em transação atual (sem commit)
     *
     * @param objeto Entidade a ser excluída
     */
    protected void delete(Object objeto) {
        log.debug("Pedido de exclusão em transação de objeto: " + objeto.getClass().getName());
        // Same merge-then-remove step as deleteAndCommit; the removal is written only when the
        // caller's transaction commits.
        if (!getEntityManager().contains(objeto)) {
            objeto = getEntityManager().merge(objeto);
        }
        getEntityManager().remove(objeto);
        log.debug(">>> Excluído na transação objeto: " + objeto.getClass().getName());
    }

    /**
     * Verifica se o objeto informado está no contexto de persistência
     */
    public boolean managerContains(Object object) {
        return getEntityManager().contains(object);
    }
}
