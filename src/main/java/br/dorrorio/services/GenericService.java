/*
 * Wraps the entity manager operations inherited from AbstractBasicService for a single entity
 * class: lookup by primary key, save by merge, delete, and Bean Validation that collects every
 * violation into one message. Save and delete begin a transaction only when none is active, and
 * commit only the one they began. On failure they roll back whatever transaction is active, clear
 * the entity manager, and rethrow the converted exception. Validation tries to get readable labels
 * from CrudManager by reflection and falls back to raw property and class names when that fails.
 */
package br.dorrorio.services;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.core.FunctionsHelper;
import br.dorrorio.core.Log4jWrapper;
import br.dorrorio.exception.ServiceValidationException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

public class GenericService<T> extends AbstractBasicService {

	private Class<T> genericClass;

	private Log4jWrapper log = null;

	public GenericService(Class klass) {
		log = new Log4jWrapper(GenericService.class, null);

		genericClass = klass;
	}

	public T buscarPorId(Long id) {

		// The id must not be null, because Long.toString unboxes it before the lookup runs.
		log.debug("Buscar ".concat(genericClass.getCanonicalName()).concat(" ID: ").concat(Long.toString(id)));

		return findByPK(genericClass, id);

	}

	public T gravar(T bean) throws ServiceValidationException {
		// False means this call opened the transaction and so owns its commit; true means a
		// caller's transaction was already active.
		boolean outsideTransaction = true;

		if (!getTransaction().isActive()) {
			getTransaction().begin();
			outsideTransaction = false;
		}

		try {
			T novo = getEntityManager().merge(bean);

			FunctionsHelper.copyFrom(bean, novo);

			// A transaction opened by the caller is left open for the caller to commit. Clearing
			// detaches every managed entity once this method's own commit is done.
			if (!outsideTransaction && getTransaction().isActive()) {
				getTransaction().commit();
				getEntityManager().clear();
			}
			log.debug("Gravar ".concat(bean.toString()));

			return bean;
		} catch (Exception ex) {// Conversão do SQLException em mensagem
			Exception ex1 = FunctionsHelper.sqlExceptionToServiceValidationException(ex);
			// The rollback also applies to a transaction the caller opened, so an error here
			// discards the caller's pending work too.
			if (getTransaction().isActive()) {// Se haver erro, desfaz
				// transação
				getTransaction().rollback();
				getEntityManager().clear();
			}
			// Converted validation errors go out as checked exceptions, and anything else is
			// wrapped in an unchecked one.
			if (ex1 instanceof ServiceValidationException) {
				throw (ServiceValidationException) ex1;
			} else {
				throw new RuntimeException(ex1);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void validate(T bean) throws ServiceValidationException {

		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

		Validator validator = factory.getValidator();

		Set<ConstraintViolation<T>> constraintViolations = validator.validate(bean);

		String erro = "";

		if (!constraintViolations.isEmpty()) {
			Iterator<ConstraintViolation<T>> iter = constraintViolations.iterator();

			while (iter.hasNext()) {
				ConstraintViolation<T> violation = iter.next();

				String label = violation.getPropertyPath().toString();
				String labelClass = violation.getRootBeanClass().getSimpleName();
				try {// Valida labels para ficar legivel para o usuario essas
						// diferencas de propriedade do Bean e de seu label
					Class classCrudManager = Class.forName("br.dorrorio.crud.CrudManager");

					// getForm is called statically, keyed by the root bean's fully qualified class
					// name. A null form makes the next reflective call throw, so the outer catch
					// keeps the default labels.
					Object form = classCrudManager.getMethod("getForm", String.class).invoke(null, violation.getRootBeanClass().getName());
					if (form != null) {
						labelClass = (String) form.getClass().getMethod("getLabel").invoke(form);
					}

					Object element = form.getClass().getMethod("getElementByAttribute", String.class).invoke(form, violation.getPropertyPath().toString());

					try {
						if (element != null && element.getClass().getSimpleName().equals("FormField")) {
							label = (String) element.getClass().getMethod("getLabel").invoke(element);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} catch (Exception e) {// Nesses casos, como enviar um bean
										// validado que não
										// estah em um form ou casos de projetos
										// que não utilizam o crud,
					// será executado o mecanismo original
					e.printStackTrace();

					log.debug("Impossível transformar nomes de campos/tabelas na validação. Este projeto não utiliza a lib core-crud.");
				}

				String campo = "";

				// Constraints whose first @Target is TYPE are class-level, so no field prefix is
				// added. For example, property "nome" on class Pessoa with message "may not be
				// null" yields "nome de Pessoa may not be null".
				if (!violation.getConstraintDescriptor().getAnnotation().annotationType().getAnnotation(Target.class).value()[0].equals(ElementType.TYPE)) {
					campo = label + " de " + labelClass;
				}

				// Messages are appended with no separator between violations.
				erro = erro + (campo + " " + violation.getMessage());
			}
		}

		if (!erro.equals("")) {
			throw new ServiceValidationException(erro);
		}
		validator = null;
		factory = null;
		constraintViolations = null;
	}

	public void excluir(T bean) throws ServiceValidationException {

		boolean outsideTransaction = true;

		if (!getTransaction().isActive()) {
			getTransaction().begin();
			outsideTransaction = false;
		}

		try {
			// remove needs a managed instance, so a detached bean is merged first and the managed
			// copy is removed.
			getEntityManager().remove(getEntityManager().merge(bean));

			if (!outsideTransaction && getTransaction().isActive()) {
				getTransaction().commit();
				getEntityManager().clear();
			}
			log.debug("Excluir ".concat(bean.toString()));
		} catch (Exception ex) {// Conversão do SQLException em mensagem
			Exception ex1 = FunctionsHelper.sqlExceptionToServiceValidationException(ex);

			if (getTransaction().isActive()) {// Se haver erro, desfaz
												// transação
				getTransaction().rollback();
				getEntityManager().clear();
			}

			if (ex1 instanceof ServiceValidationException) {
				throw (ServiceValidationException) ex1;
			} else {
				throw new RuntimeException(ex1);
			}

		}

	}

}
