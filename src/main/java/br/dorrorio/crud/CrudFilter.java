/*
 * Builds HQL queries from form metadata and request values and runs them through the inherited
 * executeQuery. executarFiltroAjax serves select-field lookups: it filters on the field's filter
 * or title property word by word, plus the field's optional filter condition. executarFiltro
 * serves paged searches: it gathers the fields of the form and of its inline forms and adds one
 * condition per submitted value. It then adds the parent-join and form-level conditions, counts
 * the matches and fetches one ordered page. Named parameters are collected in a map and turned
 * into name/value rows just before the query runs.
 */
package br.dorrorio.crud;

import br.dorrorio.core.AbstractBasicFilter;
import br.dorrorio.core.wrappers.PaginatedResultWrapper;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.crud.elements.FormElement;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.InlineForm;
import br.dorrorio.crud.etc.FilterValue;
import br.dorrorio.crud.types.FiltrableField;
import br.dorrorio.crud.types.Select;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.persistence.ManyToOne;

public class CrudFilter extends AbstractBasicFilter {
	
	private UserLoginWrapper userLogin = null;
	private Form form = null;
	
	public CrudFilter(Form form, UserLoginWrapper userLogin) throws Exception {
		this.userLogin = userLogin;
		this.form = form;
	}

	/**
	 * The field's type must be a Select that also implements FiltrableField, or the casts fail.
	 * Any exception is rethrown wrapped in a RuntimeException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Collection<Object> executarFiltroAjax(Class returnKlass, FormField field, Object value, boolean likeSearch, Object filterJoinId) {
		try {
			// filterProperty overrides titleProperty unless it is the empty string.
			String filterBy = ((Select)field.getType()).getTitleProperty();
			if ( !((Select)field.getType()).getFilterProperty().equals("") )
				filterBy = ((Select)field.getType()).getFilterProperty();
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			String hql = "SELECT obj FROM "+returnKlass.getName()+" obj WHERE 1=1 ";
			
			// Like search: each space-separated word becomes an AND-ed, accent- and
			// case-insensitive LIKE on the property joined with '' so that it is compared as text.
			// The first word must match a prefix, later words may match anywhere, and * works as a
			// wildcard; for example "ana sil*a" gives pValue_0 = "ana%" and pValue_1 = "%sil%a%".
			// In this mode value must be a String.
			if ( likeSearch && value != null && !value.toString().trim().equals("") ) {
				hql += " AND ( ";
				StringTokenizer tok = new StringTokenizer( (String)value, " ");
				for (int i=0; tok.hasMoreTokens() ; i++ ) {
					String pValue = tok.nextToken()+"%";
					if ( i > 0 ) {
						hql += " AND ";
						pValue = "%" + pValue;
					}
					
					hql += " noaccent(UPPER(obj."+filterBy+"||''))" +
							" LIKE noaccent(UPPER(:pValue_"+i+")) ";
					
					params.put("pValue_"+i, pValue.replaceAll("\\*", "%"));
				}
				hql += " )";
			} else if ( value != null && !value.toString().trim().equals("") ) {
				hql += " AND obj."+filterBy+"||'' = :pValue ";
				params.put("pValue", value);
			}
			
			//Se não tiver a engine para filtrar o comboBox pelo primeiro selectOne, então filtrará pela query assimilada abaixo.
			if ( ((FiltrableField)field.getType()).getFilterCondition() != null ) {
				String addCondition = " AND "+((FiltrableField)field.getType()).getFilterCondition();
				if ( filterJoinId != null ) {
					try {
						params.put("pFilterJoinId", Long.parseLong(filterJoinId.toString()) );
						addCondition = addCondition.replace("?", ":pFilterJoinId");
					} catch (Exception e) {
						//Valor não numérico: passa como parâmetro texto
						params.put("pFilterJoinId", filterJoinId.toString() );
						addCondition = addCondition.replace("?", ":pFilterJoinId");
					}
				} else {
					addCondition = addCondition.replace("= ?", " IS NOT NULL ");
				}
				
				hql += addCondition; 
			}
			
			// Turns the map into {name, value} rows in the map's iteration order, the shape passed
			// to executeQuery.
			Object [][] paramsObj = new Object[params.size()][2];
			int i=0;
			for ( String key : params.keySet() ) {
				paramsObj[i] = new Object[] { key, params.get(key) };
				i++;
			}
			
			// ORDER BY has to come after every WHERE condition, so it is added only once the
			// parameters are final.
			hql += " ORDER BY obj."+filterBy+" ASC ";
			return (Collection<Object>) executeQuery(hql, paramsObj, 100);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * properties are keyed by field name, or by prefix.field for inline-form fields, with date
	 * ranges under name_inicio and name_fim; startRow and maxResults select the page. Exceptions,
	 * including reflection failures for attributes that are not declared fields, are rethrown as
	 * RuntimeException.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PaginatedResultWrapper<Object> executarFiltro(HashMap<String, Object> properties, String orderBy, String parentForm, String parentField, Long filterJoinId, int startRow, int maxResults) {
		try {
			
			String hql = " FROM "+form.getBeanKlass().getName() + " obj WHERE 1=1 ";		
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			// Maps each FormField to the Form that declares it, so that inline fields can later be
			// resolved against their own bean class. An inline form is found through the type of
			// the bean field named by the InlineForm element's attribute.
			HashMap<FormElement /* Field */ , Form> allElements = new HashMap<FormElement, Form>();
			for (FormElement element : form.getElements()) {
				if ( element instanceof FormField )
					allElements.put(element, form);
				else if ( element instanceof InlineForm ) {
					Form inlineForm = CrudManager.getForm(form.getBeanKlass().getDeclaredField(element.getAttribute()).getType().getName());
					for (FormElement inlineElement : inlineForm.getElements()) {
						if ( inlineElement instanceof FormField )
							allElements.put(inlineElement, inlineForm);
					}
				}
			}
			
			Iterator<FormElement> iter = allElements.keySet().iterator();
			while (iter.hasNext()) {
				FormElement element = iter.next();
				Form originalForm = allElements.get(element);
				
				if ( element instanceof FormField ) {
					
					String propertyPrefix = "";
					FormField formField = (FormField) element;
					// For an inline field, the prefix is the attribute of the InlineForm element
					// whose field type is that inline bean class. If several elements match, the
					// last one wins.
					if ( !originalForm.equals(form) )  {
						for ( FormElement el : form.getElements() ) {
							if ( el instanceof InlineForm && 
									form.getBeanKlass().getDeclaredField(el.getAttribute()).getType().equals(originalForm.getBeanKlass()) )
								propertyPrefix = el.getAttribute();
						}
					}
					
					//Define o nome do campo
					Field field = originalForm.getBeanKlass().getDeclaredField(element.getAttribute());
					String fieldName = field.getName();
					String paramName = field.getName();
					// Example: field city inside inline attribute address gives fieldName
					// "address.city" for the HQL path and paramName "address_city", a dot-free
					// parameter name.
					if ( !propertyPrefix.equals("") ) {
						fieldName = propertyPrefix + "." + fieldName;
						paramName = propertyPrefix + "_" + paramName;
					}
					
					//Query
					if ( formField.isShowOnSearch() ) {
						// The branches are exclusive and checked in order: an explicit "NULL" for
						// fields that allow it, then date ranges, then many-to-one ids, then plain
						// values. Fields not shown on search, or with no submitted value, add
						// nothing.
						if ( formField.isNullOrEmptyOnSearch() && 
								properties.get(fieldName) != null && properties.get(fieldName).equals("NULL") 
								) {
							hql += " AND obj." + fieldName + " IS NULL ";
							continue;
						} else if ( field.getType().equals(Date.class) && (properties.get(fieldName+"_inicio") != null || properties.get(fieldName+"_fim") != null) ) {
							Object valueInicio = properties.get(fieldName+"_inicio");
							Object valueFim = properties.get(fieldName+"_fim");
							if ( valueInicio != null && valueFim != null ) {
								hql += " AND ( obj."+fieldName+" >= :p"+paramName+"_inicio " +
										"\t\tAND obj."+fieldName+" <= :p"+paramName+"_fim)";
								params.put("p"+paramName+"_inicio", valueInicio); 
								params.put("p"+paramName+"_fim", valueFim);
							} else if ( valueFim == null ) {
								hql += " AND obj."+fieldName+" >= :p"+paramName+" ";
								params.put("p"+paramName, valueInicio);
							} else if ( valueInicio == null ) {
								hql += " AND obj."+fieldName+" <= :p"+paramName+" ";
								params.put("p"+paramName, valueFim);
							}
						} else if ( properties.get(fieldName) != null && field.isAnnotationPresent(ManyToOne.class) ) {
							Object value = properties.get(fieldName);
							hql += " AND obj."+fieldName+".id = :p"+paramName+"id ";
							
							params.put("p"+paramName+"id", value);
						} else if ( properties.get(fieldName) != null && !field.getType().equals(Date.class) ) {
							Object value = properties.get(fieldName);
							// Every word of a String value must appear somewhere in the field,
							// ignoring accents and case; for example "rio sul" gives p<name>_0 =
							// "%rio%" and p<name>_1 = "%sul%".
							if ( field.getType().equals(String.class) ) {
								hql += " AND ( ";
								StringTokenizer tok = new StringTokenizer( (String)value, " ");
								for (int i=0; tok.hasMoreTokens() ; i++ ) {
									if ( i > 0 ) hql += " AND ";
									
									hql += " noaccent(UPPER(obj."+fieldName+")) LIKE noaccent(UPPER(:p"+paramName+"_"+i+")) ";
									params.put("p"+paramName+"_"+i, "%"+tok.nextToken()+"%");
								}
								hql += " )";
							} else {
								hql += " AND obj."+fieldName+" = :p"+paramName+" "; 
								params.put("p"+paramName, value);
							}
						}
					}
				}
			} //for fields
			
			//Se tiver parentForm não tiver nulo
			if ( parentForm != null && parentField != null && filterJoinId != null ) {
				
				// Runs only when parentForm, parentField and filterJoinId are all given. The
				// parent field's FiltrableField condition is added with every ? replaced by
				// :pFilterJoinId. That parameter is bound to the logged-in user's id when the
				// value source is ID_USUARIO_LOGADO, and otherwise to filterJoinId unless the
				// source equals "".
				Form pForm = CrudManager.getForm(parentForm);
				FormField pFormField = (FormField) pForm.getElementByAttribute(parentField);
				FiltrableField pFiltrableField = (FiltrableField) pFormField.getType();
				
				String filterJoinCondition = pFiltrableField.getFilterCondition();
				filterJoinCondition = filterJoinCondition.replace("?", ":pFilterJoinId");
				
				hql += " AND "+filterJoinCondition;
				
				//Vai adicionar a condição de filtrar só o que é do próprio usuario. Entretanto, 
				//só funcionará se o objeto tiver a coluna id_usuario.
				if ( pFiltrableField.getFilterValueFrom().equals(FilterValue.ID_USUARIO_LOGADO) ) {
					params.put("pFilterJoinId", this.userLogin.getIdUsuario() ); //Usuário Logado!
				}
				else if ( !pFiltrableField.getFilterValueFrom().equals("") )
					params.put("pFilterJoinId", filterJoinId );
			}
			
			//Para filtrar por uma condição específica!
			if ( this.form.getFilterCondition() != null && this.form.getFilterValueFrom() != null ) {
				// Form-level restriction: every ? becomes :pFormFilterId, which is bound here only
				// for ID_USUARIO_LOGADO, to the logged-in user's id.
				String filterCondition = this.form.getFilterCondition();
				filterCondition = filterCondition.replace("?", ":pFormFilterId");
				
				hql += " AND "+filterCondition;
				if ( this.form.getFilterValueFrom().equals(FilterValue.ID_USUARIO_LOGADO) )
					params.put("pFormFilterId", this.userLogin.getIdUsuario() );
			}
			
			Object [][] paramsObj = new Object[params.size()][2];
			int i=0;
			for ( String key : params.keySet() ) {
				paramsObj[i] = new Object[] { key, params.get(key) };
				i++;
			}
			
			// The count runs on the WHERE clause before ORDER BY is appended to the same hql
			// string. The page query then adds the caller's orderBy, or the form's default, and
			// passes maxResults and startRow.
			PaginatedResultWrapper<Object> result = new PaginatedResultWrapper<Object>();
			
			//Conta quantos no total e seta no objeto de retorno (pode feito muito mais simples, porém)
			result.setTotalRows(((Long)executeQuery("SELECT COUNT(obj) " + hql , paramsObj, -1).iterator().next()).intValue());
			
			//Ordenação
			if ( orderBy != null && !orderBy.trim().equals("") )
				hql += " ORDER BY "+orderBy;
			else hql += " ORDER BY "+form.getOrderByDefault();
			
			//Completa o SELECT e preenche o resultado final
			result.setResult((Collection<Object>) executeQuery("SELECT obj " + hql , paramsObj, maxResults, startRow));
			return result;
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
