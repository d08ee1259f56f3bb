// Stand-in for the host platform: the base of the Hibernate DAOs; every call works on the current session of the caller's transaction, or of its own.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.persistence.SpringDao;
import com.torneno.common.query.Filter;
import com.torneno.common.query.Query;
import com.torneno.common.query.TypedValueLogicalExpression;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.refs.UserRef;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level {@code @Transactional}: a DAO called outside a service transaction opens its own, so
 * it still has a current session; inside one it joins it.
 */
@Transactional
public abstract class GenericDaoHbImpl<T, ID extends Serializable> implements SpringDao<T, ID> {

  private final DaoContext daoContext;

  protected GenericDaoHbImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  public abstract Class<? extends T> getEntityClass();

  protected SessionFactory getSessionFactory() {
    return daoContext.getSessionFactory();
  }

  protected Session getSession() {
    return daoContext.getSessionFactory().getCurrentSession();
  }

  protected SecurityContext getSecurityContext() {
    return daoContext.getSecurityContextProvider().get();
  }

  protected String getEntityName() {
    return getEntityClass().getName();
  }

  protected String getIdentifierPropertyName() {
    return getSessionFactory().getClassMetadata(getEntityClass()).getIdentifierPropertyName();
  }

  protected Criteria createCriteria() {
    return getSession().createCriteria(getEntityName());
  }

  /** {@code property in (values)} (false for no values), split into OR'ed groups that respect the IN-list limit. */
  protected static Criterion inChunks(String property, Collection<?> values) {
    if (values.isEmpty()) {
      return Restrictions.sqlRestriction("1=0");
    }
    Disjunction disjunction = Restrictions.disjunction();
    for (List<?> chunk : HibernateUtils.splitForInConstraint(new ArrayList<>(values))) {
      disjunction.add(Restrictions.in(property, chunk));
    }
    return disjunction;
  }

  @Override
  public T get(ID id) {
    return id == null ? null : getSession().get(getEntityClass(), id);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> get(Set<ID> ids) {
    if (ids == null || ids.isEmpty()) {
      return new ArrayList<>();
    }
    return createCriteria().add(inChunks(getIdentifierPropertyName(), ids))
        .setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY)
        .list();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> getAll() {
    return createCriteria().setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY).list();
  }

  /**
   * Persists the entity (JPA cascades apply) and returns its generated id. An entity stored without
   * audit info gets the current user and time.
   */
  @Override
  @SuppressWarnings("unchecked")
  public ID create(T entity) {
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
    if (wrapper.isWritableProperty("auditInfo") && wrapper.getPropertyValue("auditInfo") == null) {
      UserRef userRef = getSecurityContext().getUserRef();
      User user = userRef == null || userRef.getId() == null ? null : new User(userRef);
      Timestamp now = new Timestamp(System.currentTimeMillis());
      AuditInfo auditInfo = new AuditInfo();
      auditInfo.setCreatedBy(user);
      auditInfo.setCreatedTs(now);
      auditInfo.setUpdatedBy(user);
      auditInfo.setUpdatedTs(now);
      wrapper.setPropertyValue("auditInfo", auditInfo);
    }
    getSession().persist(entity);
    return (ID) getSession().getIdentifier(entity);
  }

  /** Saves the entities in list order and returns their ids in the same order. */
  public List<ID> create(List<T> entities) {
    return entities.stream().map(this::create).collect(Collectors.toList());
  }

  /** Like {@link #create(List)}, flushing the inserts every {@code batchSize} entities. */
  public List<ID> createAllWithBatchSize(List<T> entities, int batchSize) {
    List<ID> ids = new ArrayList<>();
    for (T entity : entities) {
      ids.add(create(entity));
      if (batchSize > 0 && ids.size() % batchSize == 0) {
        getSession().flush();
      }
    }
    return ids;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T update(T entity) {
    return (T) getSession().merge(entity);
  }

  /** Saves the entities' state, flushing the updates every {@code batchSize} entities. */
  public void updateAll(List<T> entities, int batchSize) {
    int count = 0;
    for (T entity : entities) {
      update(entity);
      if (batchSize > 0 && ++count % batchSize == 0) {
        getSession().flush();
      }
    }
  }

  @Override
  public void delete(ID id) {
    T entity = get(id);
    if (entity != null) {
      getSession().delete(entity);
    }
  }

  @Override
  public void delete(Set<ID> ids) {
    get(ids).forEach(getSession()::delete);
  }

  @Override
  public void deleteAll() {
    getAll().forEach(getSession()::delete);
  }

  /** Deletes every entity whose property equals the value, one by one so that cascades and join tables are handled. */
  @SuppressWarnings("unchecked")
  protected void deleteByProperty(String property, Object value) {
    List<T> entities = createCriteria().add(Restrictions.eq(property, value))
        .setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY)
        .list();
    entities.forEach(getSession()::delete);
  }

  @Override
  public long count() {
    return ((Number) createCriteria().setProjection(Projections.rowCount()).uniqueResult()).longValue();
  }

  @Override
  public void evict(T entity) {
    getSession().evict(entity);
  }

  @Override
  public void flush() {
    getSession().flush();
  }

  /** Takes a pessimistic write lock on the entity's row. */
  public void lock(ID id) {
    getWithLock(id);
  }

  /** The entity, loaded under a pessimistic write lock on its row. */
  public T getWithLock(ID id) {
    return getSession().get(getEntityClass(), id, LockMode.PESSIMISTIC_WRITE);
  }

  /** The single entity whose mapped property (a Hibernate property name) equals the value, or null. */
  @SuppressWarnings("unchecked")
  protected T getUniqueResultByProperty(String property, Object value) {
    List<T> results = createCriteria().add(Restrictions.eq(property, value))
        .setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY)
        .list();
    return results.isEmpty() ? null : results.get(0);
  }

  @SuppressWarnings("unchecked")
  protected List<T> getListByCriteria(DetachedCriteria detachedCriteria) {
    return detachedCriteria.getExecutableCriteria(getSession()).list();
  }

  /** The number of rows the criteria selects; any projection on it is replaced by the row count. */
  protected long getCountByCriteria(DetachedCriteria detachedCriteria) {
    Criteria criteria = detachedCriteria.getExecutableCriteria(getSession()).setProjection(Projections.rowCount());
    Number count = (Number) criteria.uniqueResult();
    return count == null ? 0L : count.longValue();
  }

  /** The ids of the entities whose property is one of the values. */
  @SuppressWarnings("unchecked")
  protected List<ID> getIdsFromProperty(String property, Collection<?> values) {
    if (values == null || values.isEmpty()) {
      return new ArrayList<>();
    }
    return createCriteria().add(inChunks(property, values))
        .setProjection(Projections.distinct(Projections.id()))
        .list();
  }

  /**
   * Runs an object query: {@code filterCriteria} selects the entities (the query's condition is
   * added to it) and {@code loadCriteria} reads the supported requested properties of one page.
   */
  protected PropertiesSubset query(Supplier<Criteria> filterCriteria, Supplier<Criteria> loadCriteria, Query query) {
    List<String> propertyNames = query.getPropertyNames();
    List<String> supportedNames = propertyNames.stream().filter(this::isPropertySupported).collect(Collectors.toList());
    Criteria filter = filterCriteria.get();
    if (query.getCriteria() != null) {
      filter.add(toCriterion(query.getCriteria()));
    }
    Criteria load = loadCriteria.get();
    ProjectionList projectionList = Projections.projectionList();
    supportedNames.forEach(name -> projectionList.add(Projections.property(name)));
    load.setProjection(projectionList);
    return getPagedPropertiesByCriteriaWithProjectionList(filter, load, getIdentifierIndex(supportedNames), propertyNames, query);
  }

  /** Hook for subclasses that add computed columns; by default pages the rows as they come. */
  protected PropertiesSubset getPagedPropertiesByCriteriaWithProjectionList(Criteria filterCriteria, Criteria loadCriteria,
      int identifierIndex, List<String> projectionPropertyNames, Query query) {
    return getPagedPropertiesByCriteria(filterCriteria, query.getPagingInfo(), true, loadCriteria, true, identifierIndex);
  }

  /**
   * Selects the distinct ids that {@code filterCriteria} matches (their number is the total count),
   * then reads one page of those entities through {@code loadCriteria}, which carries the property
   * projection. The start index is 1-based; a negative batch size reads every row. With
   * {@code countTotal} false the total is the page size; with {@code sort} false the paging info's
   * sort keys are ignored. Rows whose identifier (column {@code identifierIndex}) repeats are kept once.
   */
  @SuppressWarnings("unchecked")
  protected PropertiesSubset getPagedPropertiesByCriteria(Criteria filterCriteria, PagingInfo pagingInfo, boolean countTotal,
      Criteria loadCriteria, boolean sort, int identifierIndex) {
    String idProperty = getIdentifierPropertyName();
    List<Object> ids = filterCriteria.setProjection(Projections.distinct(Projections.id())).list();
    if (ids.isEmpty()) {
      return new PropertiesSubset(new ArrayList<>(), 0);
    }
    loadCriteria.add(inChunks(idProperty, ids));
    if (sort) {
      for (SortInfo sortInfo : pagingInfo.getSort()) {
        String property = toBackendPropertyName(sortInfo.getField());
        if (isPropertySupported(property)) {
          loadCriteria.addOrder(sortInfo.isAscending() ? Order.asc(property) : Order.desc(property));
        }
      }
    }
    loadCriteria.addOrder(Order.asc(idProperty));
    loadCriteria.setFirstResult(Math.max(pagingInfo.getStartIndex(), 1) - 1);
    if (pagingInfo.getBatchSize() >= 0) {
      loadCriteria.setMaxResults(pagingInfo.getBatchSize());
    }
    List<Object[]> rows = new ArrayList<>();
    Set<Object> seenIds = new HashSet<>();
    for (Object row : (List<Object>) loadCriteria.list()) {
      Object[] columns = row instanceof Object[] ? (Object[]) row : new Object[] {row};
      if (identifierIndex < 0 || seenIds.add(columns[identifierIndex])) {
        rows.add(columns);
      }
    }
    return new PropertiesSubset(rows, countTotal ? ids.size() : rows.size());
  }

  /** The position of the identifier among the projected properties. */
  protected int getIdentifierIndex(List<String> projectionPropertyNames) {
    return projectionPropertyNames.indexOf(getIdentifierPropertyName());
  }

  /** Whether the property can be projected, filtered and sorted in the database. */
  protected boolean isPropertySupported(String propertyName) {
    return true;
  }

  /** A generic object property given by its expression name becomes its Hibernate property path. */
  private static String toBackendPropertyName(String field) {
    return Arrays.stream(ObjectPropertyName.values())
        .filter(name -> name.getParameterName().equals(field))
        .map(ObjectPropertyName::getBackendPropertyName)
        .findFirst()
        .orElse(field);
  }

  private Criterion toCriterion(com.torneno.common.query.Criteria criteria) {
    if (criteria instanceof Filter) {
      Filter<?> filter = (Filter<?>) criteria;
      String property = toBackendPropertyName(filter.getField());
      Object value = filter.getValue() instanceof TypedValue ? ((TypedValue) filter.getValue()).getValue() : filter.getValue();
      switch (filter.getOperator()) {
        case EQUALS:
          return Restrictions.eq(property, value);
        case NOT_EQUALS:
          return Restrictions.ne(property, value);
        case IN:
          return inChunks(property, value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value);
        case GREATER_THAN:
          return Restrictions.gt(property, value);
        case GREATER_THAN_OR_EQUAL:
          return Restrictions.ge(property, value);
        case LESS_THAN:
          return Restrictions.lt(property, value);
        case LESS_THAN_OR_EQUAL:
          return Restrictions.le(property, value);
        default:
          throw new IllegalArgumentException("Unsupported operator " + filter.getOperator());
      }
    }
    if (criteria instanceof TypedValueLogicalExpression) {
      TypedValueLogicalExpression expression = (TypedValueLogicalExpression) criteria;
      Junction junction = expression.getOperator() == TypedValueLogicalExpression.Operator.AND
          ? Restrictions.conjunction() : Restrictions.disjunction();
      expression.getConditions().forEach(condition -> junction.add(toCriterion(condition)));
      return junction;
    }
    throw new IllegalArgumentException("Unsupported query criteria " + criteria);
  }
}
