/*
 * Serializable record of the logged-in user: identity fields held in a UsuarioWrapper, the current
 * and available categories, the resources used for permission checks, an IP and an OAuth token. A
 * related entity is kept only as its class and id. The entity itself is a transient cache that
 * getObjetoLoginCategoriaAtual reloads through GenericService after deserialization or clearTemp.
 * Equality and hashing use only the current category and the user id.
 */
package br.dorrorio.core.wrappers;

import br.dorrorio.services.GenericService;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserLoginWrapper implements Serializable {

	private static final long serialVersionUID = 6612697210357695575L;
	
	private CategoriaWrapper categoriaAtual;
	private List<CategoriaWrapper> categoriasDisponiveis = new ArrayList<CategoriaWrapper>();
	private UsuarioWrapper usuario = new UsuarioWrapper();
	private List<RecursoWrapper> recursos = new ArrayList<RecursoWrapper>();
	
	//Atributos para armazenar informação do objeto do usuário logado.
	private Long idObjetoLoginCategoriaAtual;
	/**
	 * Cache filled on demand from classObjetoLoginCategoriaAtual and idObjetoLoginCategoriaAtual.
	 * It is lost on serialization, and those two fields are what rebuild it.
	 */
	private transient Object _objetoLoginCategoriaAtual; //não é persistido
	private Class<? extends Object> classObjetoLoginCategoriaAtual;
	private String ip;
	
	private String tokenOAuth;
	
	/**
	 * Keeps the default UsuarioWrapper and empty lists and sets only the identification, so
	 * categoriaAtual stays null.
	 */
	public UserLoginWrapper(String identificacaoUsuario) {
		this.getUsuario().setIdentificacaoUsuario(identificacaoUsuario);
	}
	
	public UserLoginWrapper(Long idUsuario, String identificacaoUsuario, String cpf, String email, String nome, 
			CategoriaWrapper categoriaAtual) {
		this.usuario = new UsuarioWrapper();
		this.usuario.setIdUsuario(idUsuario);
		this.usuario.setIdentificacaoUsuario(identificacaoUsuario);
		this.usuario.setCpf(cpf);
		this.usuario.setEmail(email);
		this.usuario.setNome(nome);
		this.categoriaAtual = categoriaAtual;
	}

	@Override
	public String toString() {
		// Joins the identification and the category name with no separator; for example "u1" and
		// "Admin" give "u1Admin", and missing parts are simply left out.
		StringBuilder sb = new StringBuilder();
		if ( this.getUsuario().getIdentificacaoUsuario() != null )
			sb.append(this.getUsuario().getIdentificacaoUsuario());
		if ( this.categoriaAtual != null ) 
			sb.append(this.categoriaAtual.getNome());
		
		return sb.toString();
	}
	
	/**
	 * Reads the bean's id property through its getter by reflection, records the bean's class, and
	 * clears the cache so the next get reloads it. If reading the id fails, for example because it
	 * is not a Long, the stack trace is printed and the previous id is kept. A null argument
	 * changes nothing.
	 */
	public void setObjetoLoginCategoriaAtual(Object objetoLoginCategoriaAtual) {
		if ( objetoLoginCategoriaAtual != null ) {
			try {
				idObjetoLoginCategoriaAtual = (Long) new PropertyDescriptor("id", objetoLoginCategoriaAtual.getClass()).getReadMethod().invoke(objetoLoginCategoriaAtual);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.classObjetoLoginCategoriaAtual =  objetoLoginCategoriaAtual.getClass();
			this._objetoLoginCategoriaAtual = null;
		}
	}
	
	/**
	 * Loads the entity by its recorded class and id on first access, then reuses it. Returns null
	 * when no class or no id has been recorded.
	 */
	public Object getObjetoLoginCategoriaAtual() {
		if ( _objetoLoginCategoriaAtual == null && this.classObjetoLoginCategoriaAtual != null ) 
			if ( this.idObjetoLoginCategoriaAtual != null )
				_objetoLoginCategoriaAtual = new GenericService<>(classObjetoLoginCategoriaAtual).buscarPorId(this.idObjetoLoginCategoriaAtual);
		return _objetoLoginCategoriaAtual;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getIp() {
		return ip;
	}

	public String getTokenOAuth() {
		return tokenOAuth;
	}

	public void setTokenOAuth(String tokenOAuth) {
		this.tokenOAuth = tokenOAuth;
	}

	public void clearTemp() {
		_objetoLoginCategoriaAtual = null;
	}

	public List<RecursoWrapper> getRecursos() {
		return recursos;
	}

	public void setRecursos(List<RecursoWrapper> recursos) {
		this.recursos = recursos;
	}

	public CategoriaWrapper getCategoriaAtual() {
		return categoriaAtual;
	}

	public void setCategoriaAtual(CategoriaWrapper categoriaAtual) {
		this.categoriaAtual = categoriaAtual;
	}

	/**
	 * Combines only categoriaAtual and the user's id, in step with equals, so IP, token and
	 * resources never affect the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((categoriaAtual == null) ? 0 : categoriaAtual
						.hashCode());
		result = prime * result
				+ ((this.usuario.getIdUsuario() == null) ? 0 : this.usuario.getIdUsuario().hashCode());
		return result;
	}

	/**
	 * Two logins are equal when their current categories are equal, or both null, and their user
	 * ids are equal, or both null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserLoginWrapper other = (UserLoginWrapper) obj;
		if (categoriaAtual == null) {
			if (other.categoriaAtual != null)
				return false;
		} else if (!categoriaAtual.equals(other.categoriaAtual))
			return false;
		if (this.usuario.getIdUsuario() == null) {
			if (other.usuario.getIdUsuario() != null)
				return false;
		} else if (!this.usuario.getIdUsuario().equals(other.usuario.getIdUsuario()))
			return false;
		return true;
	}

	public UsuarioWrapper getUsuario() {
		return usuario;
	}

	public List<CategoriaWrapper> getCategoriasDisponiveis() {
		return categoriasDisponiveis;
	}

	public void setCategoriasDisponiveis(List<CategoriaWrapper> categoriasDisponiveis) {
		this.categoriasDisponiveis = categoriasDisponiveis;
	}
	
	/**
	 * Se tiver uma categoria com o role passado, retorna true
	 * @param role
	 * @return
	 */
	public boolean temPermissaoPorRoleOAuth(String role) {
		// Linear scan that calls getRole() on each available category, so every entry needs a
		// non-null role. An empty list gives false.
		for ( CategoriaWrapper categoriaWrapper : this.categoriasDisponiveis ) {
			if ( categoriaWrapper.getRole().equals(role) )
				return true;
		}
		
		return false;
	}

	/**
	 * Se tiver um recurso com o <tt>nome</tt> passado, retorna true
	 * @param nome
	 * @return
	 */
	public boolean temPermissao(String nome) {
		// Exact, case-sensitive match on resource names; an empty list gives false.
		for ( RecursoWrapper r : recursos ) {
			if ( r.getNome().equals(nome) )
				return true;
		}
		
		return false;
	}
	
	/**
	 * Uses the constant's name(), so a constant ADMIN matches a resource named "ADMIN".
	 */
	public boolean temPermissao(Enum<?> e) {
		return this.temPermissao(e.name());
	}

	/**
	 * These accessors return null instead of throwing when usuario is null.
	 */
	public Long getIdUsuario() {
		return this.usuario != null ? this.usuario.getIdUsuario() : null;
	}

	public String getNome() {
		return this.usuario != null ? this.usuario.getNome() : null;
	}

	public String getIdentificacaoUsuario() {
		return this.usuario != null ? this.usuario.getIdentificacaoUsuario() : null;
	}
	
	public String getEmail() {
		return this.usuario != null ? this.usuario.getEmail() : null;
	}

	public String getCpf() {
		return this.usuario != null ? this.usuario.getCpf() : null;
	}
	
}
