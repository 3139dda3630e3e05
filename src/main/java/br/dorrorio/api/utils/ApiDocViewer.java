/*
 * Servlet that renders an HTML page listing the REST resources in the configured packages. doGet
 * pairs each entry of the "packages" init parameter with the entry in the same position of
 * "versions". For each package it loads every class file through getClassFromPackage and keeps the
 * classes annotated with Path. For each of their Path-annotated methods it builds one line with
 * the HTTP verbs, the full path and the query parameters. The page is a header of version anchors
 * followed by one section per version.
 */
package br.dorrorio.api.utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * @property packages Caminho(s) onde estão as classes (separados por vírgula)
 * @property versions Versões com o mesmo número de posições da propriedade anterior (separados por vírgula)
 */
public class ApiDocViewer extends HttpServlet {

    private static final long serialVersionUID = -7024034836089635969L;


    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String packs = getInitParameter("packages");
        String versions = getInitParameter("versions");
        // Both tokenizers advance together, so the second package uses the second version;
        // "versions" needs at least as many comma-separated entries as "packages", or nextToken
        // throws.
        StringTokenizer tokPacks = new StringTokenizer(packs, ",");
        StringTokenizer tokVersions = new StringTokenizer(versions, ",");
        String header = "Versões: ";
        String out = "";
        while(tokPacks.hasMoreElements()) {
            String pkg = tokPacks.nextToken();
            String version = tokVersions.nextToken();
            // Example: context path "/app" and version "v1" give "/app/api/v1", which is shown in
            // the section title.
            String prefix = request.getContextPath() + "/api/" + version;
            header += "<a href='#" + version + "'>" + version + "</a> ";
            out += "<h1>Versão " + version + " - " + prefix + "</h1>";

            try {
                List<Class> classes = getClassFromPackage(pkg);
                // The TreeSet sorts class names alphabetically and drops duplicates, so resources
                // appear in name order.
                TreeSet<String> strClasses = new TreeSet<String>();
                for (Class<?> c : classes) {
                    strClasses.add(c.getName());
                }
                for (String strClassName : strClasses) {
                    Class<?> c = Class.forName(strClassName);
                    if (c.isAnnotationPresent(Path.class)) {
                        String path = c.getAnnotation(Path.class).value();
                        out += "<h3/>" + path + "</h3>";
                        // Method lines are sorted by their whole generated text, which begins with
                        // the verb markup, so a DELETE line comes before a GET line and identical
                        // lines collapse into one.
                        TreeSet<String> orderedMethods = new TreeSet<String>();
                        for (Method m : c.getMethods()) {
                            if (m.isAnnotationPresent(Path.class)) {
                                String mPath = "";
                                if (m.isAnnotationPresent(GET.class)) {
                                    mPath += "<br/>GET ";
                                }
                                if (m.isAnnotationPresent(POST.class)) {
                                    mPath += "<br/>POST ";
                                }
                                if (m.isAnnotationPresent(PUT.class)) {
                                    mPath += "<br/>PUT ";
                                }
                                if (m.isAnnotationPresent(DELETE.class)) {
                                    mPath += "<br/>DELETE ";
                                }
                                // The class path and method path are joined with no separator
                                // added, so "/users" and "/{id}" give "/users/{id}".
                                mPath += path + m.getAnnotation(Path.class).value();

                                Annotation[][] parameterAnnotations = m.getParameterAnnotations();
                                Class[] parameterTypes = m.getParameterTypes();
                                // i walks parameterTypes in step with parameterAnnotations; both
                                // arrays have one entry per parameter, in declaration order.
                                int i = 0;
                                int qtdeQueryParams = 0;
                                String queryParams = "";
                                for (Annotation[] annotations : parameterAnnotations) {
                                    Class parameterType = parameterTypes[i++];
                                    for (Annotation annotation : annotations) {
                                        if (annotation instanceof QueryParam) {
                                            QueryParam qpann = (QueryParam) annotation;
                                            qtdeQueryParams++;
                                            // Example: an int parameter annotated
                                            // QueryParam("page") adds "page: int".
                                            queryParams += qpann.value() + ": " + parameterType.getSimpleName() + "<br/>";
                                        }
                                    }
                                }
                                // The parameter block is added only when at least one QueryParam
                                // was found; otherwise the line ends at the path.
                                if (qtdeQueryParams > 0) {
                                    mPath += "?query_string* <div style=\"font-size: small; color: #282828; padding-left: 20px; \">"
                                            + "<b>*Parâmetros aceitos:</b><br/>"
                                            + queryParams + "</div>";
                                }
                                orderedMethods.add(mPath);
                            }
                        }
                        for (String m : orderedMethods) {
                            out += m;
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded ends the listing of the current package, and the
                // loop goes on to the next package; the page is still written.
                e.printStackTrace();
            }
        }
        response.setContentType("text/html");
        response.getWriter().write("<head><title>" + request.getContextPath() + " API RESTful Docs</title>"
                + "<LINK REL =\"stylesheet\" TYPE=\"text/css\" HREF=\"../stylesheet.css\" TITLE=\"Style\">"
                + "</head>");
        response.getWriter().print(header);
        response.getWriter().print("<br>");
        response.getWriter().print(out);
    }

    /**
     * Finds the package folder through the context class loader and loads each file in it as a
     * class. The package must resolve to a directory on the file system, because the resource URL
     * is read as a plain file path.
     */
    private List<Class> getClassFromPackage(String packageName) throws IOException, ClassNotFoundException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        List<Class> classes = new LinkedList<Class>();

        String folderName = packageName.replace(".", "/");
        URL packageURL = classLoader.getResource(folderName);
        File folder = new File(packageURL.getFile());
        // Subfolders are skipped, and every other file is loaded as a class, including nested
        // classes that are compiled to their own files.
        File[] contenuti = folder.listFiles();
        for (File actual : contenuti) {
            // A sub-package folder is not a class of this package.
            if (actual.isDirectory()) {
                continue;
            }
            String entryName = actual.getName();
            // Example: Users.class gives Users and Users$1.class gives Users$1.
            entryName = entryName.substring(0, entryName.lastIndexOf('.'));
            // Class.forName loads and initializes each class, so static initializers run when the
            // page is requested.
            classes.add(Class.forName(packageName + "." + entryName));
        }
        return classes;
    }

}
