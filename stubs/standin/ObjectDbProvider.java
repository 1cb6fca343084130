/*
 * Stand-in for ObjectDB, for tests and the example only: the product runs on ObjectDB, which no
 * registry serves. It answers the unit names "objectdb:<path>" and "<name>.odb" (kept in the
 * system's temporary folder) and hands the work on to EclipseLink over SQLite, so the whole store
 * is the one file at that path. Its EntityManagers take ObjectDB's "==" in a query as "=".
 */
package standin;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.ProviderUtil;

public class ObjectDbProvider implements PersistenceProvider
{
	private static final String UNIT = "objectdb-stand-in";

	private final PersistenceProvider m_EclipseLink = new org.eclipse.persistence.jpa.PersistenceProvider();

	@Override
	public EntityManagerFactory createEntityManagerFactory(String aName, Map aProperties)
	{
		File file;
		if (aName.startsWith("objectdb:"))
		{
			file = new File(aName.substring("objectdb:".length()));
		}
		else if (aName.endsWith(".odb"))
		{
			file = new File(System.getProperty("java.io.tmpdir"), aName);
		}
		else
		{
			return null;
		}
		Map<String, Object> properties = new HashMap<>();
		if (aProperties != null)
		{
			properties.putAll(aProperties);
		}
		properties.put("javax.persistence.jdbc.url", "jdbc:sqlite:" + file.getAbsolutePath());
		properties.put("eclipselink.session-name", file.getAbsolutePath());
		return wrap(EntityManagerFactory.class, m_EclipseLink.createEntityManagerFactory(UNIT, properties));
	}

	/**
	 * Hands every call on to aTarget; EntityManagers it returns are wrapped too, and a query string
	 * has "==" turned into "=".
	 */
	private static <T> T wrap(Class<T> aType, Object aTarget)
	{
		InvocationHandler handler = (proxy, method, args) ->
		{
			if (method.getName().startsWith("create") && args != null && args.length > 0 && args[0] instanceof String)
			{
				args[0] = ((String) args[0]).replace("==", "=");
			}
			try
			{
				Object result = method.invoke(aTarget, args);
				return (result instanceof EntityManager) ? wrap(EntityManager.class, result) : result;
			}
			catch (InvocationTargetException aException)
			{
				throw aException.getCause();
			}
		};
		return aType.cast(Proxy.newProxyInstance(aType.getClassLoader(), new Class<?>[] { aType }, handler));
	}

	@Override
	public EntityManagerFactory createContainerEntityManagerFactory(PersistenceUnitInfo aInfo, Map aProperties)
	{
		return null;
	}

	@Override
	public void generateSchema(PersistenceUnitInfo aInfo, Map aProperties)
	{
	}

	@Override
	public boolean generateSchema(String aName, Map aProperties)
	{
		return false;
	}

	@Override
	public ProviderUtil getProviderUtil()
	{
		return m_EclipseLink.getProviderUtil();
	}
}
