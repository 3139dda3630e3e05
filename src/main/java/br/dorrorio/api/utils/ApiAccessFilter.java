/*
 * Servlet filter that lets a request through only when its remote address matches an allowed
 * address. init resolves each host in the "api.hosts.allow" setting to an IP string and adds it to
 * a static list that all instances share. doFilter checks each request against that list and
 * either passes it down the chain or ends it with status 403.
 */
package br.dorrorio.api.utils;

import br.dorrorio.core.ConfigHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApiAccessFilter implements Filter {

    /**
     * Only init fills this list, so with no entries every request is refused.
     */
    private static List<String> ipsAllow = new ArrayList<String>();

    public static List<String> getIpsAllow() {
        return ipsAllow;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        for (String host : ConfigHelper.get().getStringArray("api.hosts.allow")) {
            try {
                InetAddress inetAddress = InetAddress.getByName(host);
                // A host name is stored as its resolved address, so later checks compare IP
                // strings; a host that cannot be resolved is logged and left out.
                ipsAllow.add(inetAddress.getHostAddress());
            } catch (UnknownHostException ex) {
                Logger.getLogger(ApiAccessFilter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (!verifyAccess((HttpServletRequest) request)) {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            // Returning without calling the chain stops processing, and the response carries only
            // the 403 status.
            return;
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

    private static boolean verifyAccess(HttpServletRequest request) {
        for (String ip : ipsAllow) {
            try {
                String ipAddress = request.getRemoteAddr();
                // Resolving the remote address puts it in the same text form as the stored entries
                // before the comparison.
                InetAddress inetAddress = InetAddress.getByName(ipAddress);

                if (ip.equals(inetAddress.getHostAddress())) {
                    return true;
                }
            } catch (UnknownHostException e) {
                Logger.getLogger(ApiAccessFilter.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        Logger.getLogger(ApiAccessFilter.class.getName()).log(Level.SEVERE, "Acesso não permitido a partir de " + request.getRemoteAddr());
        return false;
    }

}
