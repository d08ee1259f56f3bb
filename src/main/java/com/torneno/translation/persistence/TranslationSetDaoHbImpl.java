/*
 * Implements translation set persistence on Hibernate and inherits uuid, id and role-map handling
 * from the generic base. The constructor gives that base the id binder. The extra queries check
 * name uniqueness, list the set ids visible for a role, patch version and audit columns in place,
 * build a cache snapshot of a set and list the uuids of sets with a given default locale.
 */
package com.torneno.translation.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.security.acl.Role;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

public class TranslationSetDaoHbImpl extends GenericDaoWithRoleMapHbImpl<TranslationSet, Long> implements TranslationSetDao {
  public TranslationSetDaoHbImpl(DaoContext daoContext, KdbRdbmsIdBinder kdbRdbmsIdBinder) {
    super(daoContext);
    super.setKdbRdbmsIdBinder(kdbRdbmsIdBinder);
  }

  public Class<? extends TranslationSet> getEntityClass() {
    return TranslationSet.class;
  }

  @Override
  public TranslationSet getByUuid(String uuid) {
    return super.getByUuid(uuid);
  }

  @Override
  public Map<Long, String> getUuidsFromIds(Long... ids) {
    return super.getUuidsFromIds(ids);
  }

  @Override
  public Map<String, Long> getIdsFromUuids(String... uuids) {
    return super.getIdsFromUuids(uuids);
  }

  @Override
  @Transactional
  public boolean isNameUnique(String name, String uuid) {
    // The uuid excludes the set being checked. With a null uuid the comparison uuid != null is
    // never true, so every name would look unique.
    Query query = getSession().createQuery("from TranslationSet where name=:name and uuid!=:uuid");
    query.setParameter("name", name);
    query.setParameter("uuid", uuid);
    List<TranslationSet> resultList = query.getResultList();
    return !(resultList != null && resultList.size() > 0);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<Long> getVisibleTranslationSets(Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    Criteria criteria = newFilterCriteria(requiredRole, ascendingRoles);
    // The distinct id projection lists each set id once, even if the role filter matches it
    // through more than one row.
    criteria.setProjection(Projections.distinct(Projections.id()));
    return (List<Long>) criteria.list();
  }

  @Override
  public void updateSetVersionUuidAndAuditInfo(TranslationSet translationSet) {
    AuditInfo auditInfo = translationSet.getAuditInfo();
    // A bulk HQL update touches only the version uuid and audit columns, matched by uuid. It
    // bypasses entities already loaded in the session, so a loaded TranslationSet keeps its old
    // values.
    Query query = getSession().createQuery("UPDATE TranslationSet ts " +
        "SET ts.versionUuid=:versionUuid, ts.auditInfo.updatedTsLong=:updatedTs, ts.auditInfo.updatedByUser.id=:updatedBy WHERE ts.uuid=:uuid");
    query.setParameter("uuid", translationSet.getUuid());
    query.setParameter("versionUuid", translationSet.getVersionUuid());
    // The updated time is stored as epoch milliseconds. The audit info, its updated time and its
    // updater must all be non-null.
    query.setParameter("updatedTs", auditInfo.getUpdatedTs().getTime());
    query.setParameter("updatedBy", auditInfo.getUpdatedBy().getId());
    query.executeUpdate();
  }

  @Override
  public TranslationSetCacheData getTranslationSetCacheData(Long id) {
    TranslationSet translationSet = super.get(id);
    // Copies the Java locales into an unmodifiable set so the snapshot holds no entity locale
    // collection. Returns null when no set has the id.
    return translationSet != null ? new TranslationSetCacheData(translationSet.getUuid(), translationSet.getName(),
        translationSet.getDefaultLocale().getJavaLocale(),
        Collections.unmodifiableSet(translationSet.getEnabledLocales().stream().map(TranslationLocale::getJavaLocale).collect(Collectors.toSet())),
        translationSet.getRoleMapEntries()) : null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<String> getTranslationSetUuidsWithDefaultLocaleId(Long defaultLocaleId) {
    // Projects only the uuid column and filters on the default locale's id, without loading any
    // set entity.
    Criteria hibernateCriteria = getSession().createCriteria(getEntityClass())
        .setProjection(Projections.property("uuid"))
        .add(Restrictions.eq("defaultLocale.id",  defaultLocaleId));
    return (List<String>) hibernateCriteria.list();
  }
}
