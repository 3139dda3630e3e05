/*
 * Keeps a lazily created singleton registry of CRUD forms, indexed by bean class name and by the
 * name in the bean's @Table annotation. Other code looks forms up with getForm. The friendly-name
 * helpers turn a table name, a column or an id into the labels and title values defined on the
 * matching form, and fall back to the raw input when no form matches.
 */
package br.dorrorio.crud;

import br.dorrorio.crud.elements.FormElement;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.services.GenericService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

public class CrudManager {
	
	private static CrudManager instance;
	
	public static CrudManager getInstance() {
		if ( instance == null )
			instance = new CrudManager();
		return instance;
	}
	
	private HashMap<String /* className */, Form> forms = new HashMap<String, Form>();
	private HashMap<String /* TableName */, Form> formsByTableName = new HashMap<String, Form>();

	public static void addForm(Form form) throws Exception {
		validateForm(form);
		
		getInstance().forms.put(form.getBeanKlass().getName(), form);
		getInstance().formsByTableName.put(form.getBeanKlass().getAnnotation(Table.class).name(), form);
	}
	
	private static void validateForm(Form form) throws Exception {
	}
	
	public void validateElement(Form form, FormElement element) {
	}
	
	public static Form getForm(String name) {
		return getInstance().forms.get(name);
	}
	
	/**
	 * A key matches when its second dot-separated token equals tableName; for example key
	 * "pub.city" matches "city". Keys without a dot can only be found by the exact-key lookup that
	 * follows the loop.
	 */
	private static Form findFormByTableName(String tableName) {
		Form form = null;
		for ( String key : getInstance().formsByTableName.keySet() ) {
			StringTokenizer tokenizer = new StringTokenizer(key, ".");
			tokenizer.nextToken(); //schema
			if ( tokenizer.hasMoreTokens() ) {
				String name = tokenizer.nextToken();
				if ( name.equals(tableName) ) {
					form = getInstance().formsByTableName.get(key);
					break;
				}
			}
		}
		
		if ( form == null ) {
			form = getInstance().formsByTableName.get(tableName);
		}
		
		return form;
	}
	
	/**
	 * Returns {singular label, plural label}, or the table name twice when no form matches.
	 */
	public static String [] getFriendlyBeanName(String tableName) {
		
		String [] names = { tableName, tableName };
		Form form = CrudManager.findFormByTableName(tableName);
		if ( form != null ) {
			names = new String [] { form.getLabel(), form.getLabelPlural() };
		} 
		
		return names;
	}
	
	/**
	 * Loads the bean by id and returns its title property, unless no form matches or the form's
	 * title property is "id" itself. In that case the id is returned unchanged. The id must parse
	 * as a Long, and failures propagate to the caller.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String getFriendlyBeanId(String id, String tableName) throws Exception {
		Form form = CrudManager.findFormByTableName(tableName);
		if ( form != null && !form.getTitleProperty().equals("id") ) {
			GenericService service = new GenericService(form.getBeanKlass());
			Object obj = service.buscarPorId(Long.parseLong(id));
			id = CrudUtils.getPropertyFromBean(obj, form.getTitleProperty()).toString();
		}
		
		return id;
	}
	
	public static String getFriendlyBeanAttributeName(String tableName, String column) {
		String label = column;
		Form form = CrudManager.findFormByTableName(tableName);
		if ( form != null ) {
			Iterator<FormElement> elements = form.getElements().iterator();
			while ( elements.hasNext() ) {
				FormElement el = elements.next();
				Field field = null;
				try {
					field = form.getBeanKlass().getDeclaredField(el.getAttribute());
				} catch (Exception e) {
					continue;
				}
				
				boolean columnFound = false;
				if ( field.isAnnotationPresent(Column.class) && field.getAnnotation(Column.class).name().equals(column) )
					columnFound = true;
				if ( field.isAnnotationPresent(JoinColumn.class) && field.getAnnotation(JoinColumn.class).name().equals(column) )
					columnFound = true;
				
				if ( columnFound && el instanceof FormField ) {
					label = ((FormField) el).getLabel();
					break;
				}
			}
		}
		
		return label;
	}
	
	public static void initializeCoreForms() throws Exception{
	}
	
}
