// Stand-in for the host platform: looks users up in the usr table, and creates them for the host (here the example and tests).
package com.torneno.security.user.service;

import com.torneno.security.user.User;
import com.torneno.type.refs.UserRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

public class UserService {
  private SessionFactory sessionFactory;

  public UserService() {}

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  private Session session() {
    return sessionFactory.getCurrentSession();
  }

  /** The users with the given usernames, by username; unknown usernames are left out. */
  @Transactional(readOnly = true)
  public Map<String, UserRef> ensureUsersExistYieldingExistingUsers(Set<String> usernames) {
    Map<String, UserRef> users = new HashMap<>();
    if (usernames.isEmpty()) {
      return users;
    }
    List<User> found = session()
        .createQuery("from " + User.class.getName() + " u where u.username in (:usernames)", User.class)
        .setParameterList("usernames", usernames)
        .list();
    found.forEach(user -> users.put(user.getUsername(), user.toUserRef()));
    return users;
  }

  /** The usernames of the users with the given ids, by id; unknown ids are left out. */
  @Transactional(readOnly = true)
  public Map<Long, String> getUsernamesFromIds(Set<Long> ids) {
    Map<Long, String> usernames = new HashMap<>();
    if (ids.isEmpty()) {
      return usernames;
    }
    List<Object[]> rows = session()
        .createQuery("select u.id, u.username from " + User.class.getName() + " u where u.id in (:ids)", Object[].class)
        .setParameterList("ids", ids)
        .list();
    rows.forEach(row -> usernames.put((Long) row[0], (String) row[1]));
    return usernames;
  }

  /** The user with this username, created first when there is none. */
  @Transactional
  public UserRef createUser(String username) {
    User user = session()
        .createQuery("from " + User.class.getName() + " u where u.username = :username", User.class)
        .setParameter("username", username)
        .uniqueResult();
    if (user == null) {
      user = new User(username);
      session().save(user);
    }
    return user.toUserRef();
  }
}
