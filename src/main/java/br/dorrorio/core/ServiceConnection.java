/*
 * Builds one shared JPA EntityManagerFactory through Hibernate from configuration values. It
 * registers every @Entity class it finds by scanning the classpath roots under br/dorrorio,
 * whether they are directories or jars. Each thread then lazily gets its own EntityManager and
 * transaction, held in ThreadLocals. init must run before any manager is requested, because the
 * factory field stays null until then. closeEntityManager ends a thread's use by rolling back,
 * closing and clearing its thread-local state.
 */
package br.dorrorio.core;

import br.dorrorio.exception.ReadOnlyException;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import org.apache.commons.lang.StringEscapeUtils;
import org.hibernate.ejb.Ejb3Configuration;

public abstract class ServiceConnection {

    private static EntityManagerFactory entityManagerFactory;
    private static final ThreadLocal<EntityManager> entityManager = new ThreadLocal<EntityManager>();
    private static final ThreadLocal<EntityTransaction> transaction = new ThreadLocal<EntityTransaction>();

    /**
     * Any failure, including a class that fails to load from a jar, is printed and rethrown as
     * ExceptionInInitializerError. A later call rebuilds the factory and replaces the earlier one.
     */
    public static void init() {

        try {
            Properties properties = new Properties();

            if (ConfigHelper.get().getBoolean("system.debugHibernate")) {
                properties.setProperty("hibernate.show_sql", "true");
                properties.setProperty("hibernate.format_sql", "true");
                properties.setProperty("hibernate.use_sql_comments", "true");
            }

            properties.setProperty("hibernate.order_updates", "false");
            properties.setProperty("hibernate.generate_statistics", "false");
            properties.setProperty("hibernate.use_identifier_rollback", "false");

            properties.setProperty("hibernate.default_entity_mode", "pojo");
            properties.setProperty("hibernate.max_fetch_depth", "0");
            properties.setProperty("hibernate.default_batch_fetch_size", "8");
            properties.setProperty("hibernate.default_entity_mode", "pojo");
            properties.setProperty("hibernate.jdbc.fetch_size", "0");
            properties.setProperty("hibernate.jdbc.batch_size", "15");
            properties.setProperty("hibernate.jdbc.batch_versioned_data", "false");

            // Hibernate gives the JDBC connection back after each transaction, so a manager kept
            // open between transactions does not hold a connection.
            properties.setProperty("hibernate.connection.release_mode", "after_transaction");
            properties.setProperty("hibernate.transaction.flush_before_completion", "true");
            properties.setProperty("hibernate.transaction.auto_close_session", "false");

            properties.setProperty("hibernate.bytecode.use_reflection_optimizer", "true");

            properties.setProperty("hibernate.query.jpaql_strict_compliance", "false");

            properties.setProperty("hibernate.cache.use_second_level_cache", "false");
            properties.setProperty("hibernate.cache.use_minimal_puts", "false");
            properties.setProperty("hibernate.cache.use_query_cache", "false");

            if (ConfigHelper.get().getString("hibernate.dialect") != null) {
                properties.setProperty("hibernate.dialect", ConfigHelper.get().getString("hibernate.dialect"));
            }

            // A configured datasource takes priority. Only without one are the user, password,
            // driver and URL used, together with a c3p0 pool of 5 to 20 connections.
            if (ConfigHelper.get().getString("bd.datasource") != null) {
                properties.setProperty("hibernate.connection.datasource", ConfigHelper.get().getString("bd.datasource"));
            } else {
                properties.setProperty("hibernate.connection.username", ConfigHelper.get().getString("bd.user"));
                properties.setProperty("hibernate.connection.password", ConfigHelper.get().getString("bd.password"));
                properties.setProperty("hibernate.connection.driver_class", ConfigHelper.get().getString("bd.driver"));
                properties.setProperty("hibernate.connection.url", ConfigHelper.get().getString("bd.url"));

                properties.setProperty("hibernate.c3p0.min_size", "5");
                properties.setProperty("hibernate.c3p0.max_size", "20");
                properties.setProperty("hibernate.c3p0.timeout", "1800");
                properties.setProperty("hibernate.c3p0.max_statements", "50");
            }


            //Leitura dos arquivos .class e .jar
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // Every classpath root holding br/dorrorio is scanned, whether it is a directory or a
            // jar.
            Enumeration<URL> urls = cl.getResources("br/dorrorio");
            // Collects entity classes from all roots before any configuration is built, so
            // duplicates found in several roots are added more than once.
            List<Class> mappings = new ArrayList<Class>();
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // A directory root is walked recursively by findEntityClass, which skips classes
                // that fail to load.
                if (url.getProtocol().equals("file")) {
                    File file = new File(url.toURI());
                    findEntityClass(mappings, file);
                } else if (url.getProtocol().equals("jar")) {
                    // A jar resource URL looks like jar:file:/lib/app.jar!/br/dorrorio; getFile gives
                    // file:/lib/app.jar!/br/dorrorio, and the part before "!" is the jar's own file
                    // URL.
                    URL urlJar = new URL(url.getFile().split("\\!")[0]);
                    JarFile jarFile = new JarFile(new File(urlJar.toURI()));
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        // Only entries under br/dorrorio whose path contains "beans" are loaded. Here
                        // a class that fails to load aborts init, unlike the directory scan.
                        if (packageTestJar.matcher(entry.getName()).matches()) {
                            if (entry.getName().endsWith(".class")) {

                                // Drops the 6 characters of ".class": br/dorrorio/x/beans/User.class
                                // becomes br.dorrorio.x.beans.User.
                                String className = entry.getName().replace('/', '.').substring(0, entry.getName().length() - 6);
                                // Class.forName uses this class's own loader rather than the
                                // context loader cl that found the resources.
                                Class klass = Class.forName(className);
                                if (klass.isAnnotationPresent(Entity.class)) {
                                    mappings.add(klass);
                                }
                            }
                        }
                    }
                    jarFile.close();
                }
            }

            Ejb3Configuration configRW = new Ejb3Configuration();
            for (Class c : mappings) {
                configRW.addAnnotatedClass(c);
            }

            configRW.addProperties(properties);
            entityManagerFactory = configRW.buildEntityManagerFactory();

        } catch (Throwable ex) {
            ex.printStackTrace(System.out);
            throw new ExceptionInInitializerError(ex);
        }


    }
    /**
     * Jar entry names always use '/', so this pattern uses a literal slash and must match the
     * whole entry name. An example is br/dorrorio/x/beans/User.class.
     */
    private static final Pattern packageTestJar = Pattern.compile("(br[/]dorrorio[/][A-Za-z0-9/]*beans.*)");
    /**
     * File paths use the platform separator, which is escaped so that a backslash on Windows is
     * read literally inside the character classes.
     */
    private static final Pattern packageTest = Pattern.compile("(br[" + StringEscapeUtils.escapeJava(File.separator) + "]dorrorio[" + StringEscapeUtils.escapeJava(File.separator) + "][A-Za-z0-9" + StringEscapeUtils.escapeJava(File.separator) + "]*beans.*)");

    /**
     * Recurses into directories. A file is handled only when its absolute path contains the
     * br/dorrorio/.../beans pattern and ends in .class. Only Exception is caught, so an Error such
     * as NoClassDefFoundError still propagates and aborts init.
     */
    private static void findEntityClass(List<Class> mappings, File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                findEntityClass(mappings, f);
            }
        } else {
            Matcher m = packageTest.matcher(file.getAbsolutePath());
            if (m.find()) {
                if (file.getName().endsWith(".class")) {
                    String path = m.group(1);
                    // The matched group starts at br, so
                    // /work/classes/br/dorrorio/x/beans/User.class becomes
                    // br.dorrorio.x.beans.User.class, and the next line cuts the six characters of
                    // ".class".
                    String className = path.replaceAll(StringEscapeUtils.escapeJava(File.separator), ".");
                    className = className.substring(0, className.length() - 6);
                    try {
                        Class klass = Class.forName(className);
                        if (klass.isAnnotationPresent(Entity.class)) {
                            mappings.add(klass);
                        }
                    } catch (Exception e) {
                        System.out.println("Erro! Não foi instanciada a classe:" + className);
                    }
                }
            }
        }
    }

    protected EntityManagerFactory getEntityManagerFactory() throws ReadOnlyException {
        return entityManagerFactory;
    }

    /**
     * Returns the same manager for every call on this thread. It creates a new one only when none
     * exists or the previous one was closed.
     */
    protected EntityManager getEntityManager() {
        if ((entityManager.get() == null) || (!entityManager.get().isOpen())) {
            EntityManager manager = getEntityManagerFactory().createEntityManager();
            entityManager.set(manager);
        }
        return entityManager.get();
    }

    /**
     * Rolls back before closing so that an active transaction is not left open. The finally block
     * clears both ThreadLocals even if close throws, so the next request on this thread starts
     * fresh.
     */
    public static void closeEntityManager() {
        try {
            if (transaction.get() != null && transaction.get().isActive()) {
                transaction.get().rollback();
            }
            if (entityManager.get() != null && entityManager.get().isOpen()) {
                entityManager.get().clear();
                entityManager.get().close();
            }
        } finally {
            entityManager.remove();
            transaction.remove();
        }
    }

    /**
     * The cached transaction belongs to the manager that was current when it was first requested.
     * Only closeEntityManager clears it, even if getEntityManager has since opened a new manager.
     */
    protected EntityTransaction getTransaction() {
        if (transaction.get() == null) {
            EntityTransaction entityTransaction = getEntityManager().getTransaction();
            transaction.set(entityTransaction);
        }
        return transaction.get();
    }
}
