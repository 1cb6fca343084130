package com.ralnoto.pa3.application.pa3configurationmanager.managers;

import com.ralnoto.pa3.application.pa3guiapplication.managers.AppRegistryManager;
import com.ralnoto.pa3.frm.utils.Pa3Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Process-wide singleton. setInitialLoggerSettings loads m_Properties from log4j.properties; the
 * other methods edit that same set and apply it again.
 */
final public class AppPropertyManager
{
	private static final String LOG4J_IMPORT_FILE_PROPERTY = "log4j.appender.logImportAppender.File";
	private static final String LOG4J_MAIN_FILE_PROPERTY = "log4j.appender.fileAppender.File";
	private static final String LOG4J_PLUGIN_FILE_PROPERTY = "log4j.appender.logPluginsAppender.File";
	private static final String LOG4J_FRM_FILE_PROPERTY = "log4j.appender.logFrmAppender.File";



	private static AppPropertyManager m_Instance = null;

	private final Properties m_Properties;

	private AppRegistryManager m_RegistryManager;

	private static Logger m_Logger = Logger.getLogger(AppPropertyManager.class);


	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized AppPropertyManager getInstance()
	{
		if (m_Instance == null) {
			m_Instance = new AppPropertyManager();
		}
		return m_Instance;
	}

	private AppPropertyManager()
	{
		m_RegistryManager = new AppRegistryManager();
		m_Properties = new Properties();
	}

	public void reconfigureImportLogger(File aLogFolderPath)
	{
		String folderPath;
		Properties props;
		// A file argument is accepted as well; its parent folder is used then.
		if( aLogFolderPath.isFile())
		{
			folderPath = aLogFolderPath.getParent();
		}
		else
		{
			folderPath = aLogFolderPath.getAbsolutePath();
		}
		props = new Properties();

		try (FileInputStream stream = new FileInputStream("log4j.properties"))
		{
			//Then we read logger properties from file;
			props.load(stream);
			// The configured name is appended to the folder. For example, folder "/data/logs" and
			// value "import.log" give "/data/logs/import.log".
			String origfile = props.getProperty(LOG4J_IMPORT_FILE_PROPERTY);

			//Then we modify log file path;
			m_Properties.setProperty(LOG4J_IMPORT_FILE_PROPERTY, folderPath +File.separator +origfile);

			//Then we reconfigure the logger for import;
			PropertyConfigurator.configure(m_Properties);
		}
		catch (IOException e)
		{
			// If log4j.properties cannot be read, log4j falls back to its basic console setup so
			// that the error below is still logged.
			BasicConfigurator.configure();
			m_Logger.error(Pa3Utils.exceptionToString(e));
		}
		m_Logger.info("Reconfiguration of log4j completed.");
	}

	public void setInitialLoggerSettings()
	{
		// Problems are collected here and logged only after log4j has been reconfigured, so they
		// reach the configured appenders.
		StringBuilder delayedLogMessages = new StringBuilder();
		// When this registry value is null or empty, the file paths from log4j.properties are kept
		// unchanged.
		String baseDebugLogPath = m_RegistryManager.readString("DebugLogPath");

		try (FileInputStream stream = new FileInputStream("log4j.properties"))
		{
			//Then we reload logger properties from file;
			m_Properties.load(stream);
			if(baseDebugLogPath != null && !baseDebugLogPath.isEmpty())
			{
				File registryLogFolderPath = new File(baseDebugLogPath);
				// fileAppender
				String folderPath = registryLogFolderPath.getAbsolutePath();
				String file = m_Properties.getProperty(LOG4J_MAIN_FILE_PROPERTY);
				File combinedFileName = new File(folderPath +File.separator +file);
				//Now check if base folder for file exists. If not, create.
				folderPath = combinedFileName.getParentFile().getAbsolutePath();
				File combinedDir = new File(folderPath);
				if (!combinedDir.exists())
				{
					if (!combinedDir.mkdirs())
					{
						// A failed mkdirs is only reported, and the path is still set.
						delayedLogMessages.append("cannot create dir " + combinedDir + "\n");
					}
				}

				//Then we modify the first log file. This is the MAIN log file;
				m_Properties.setProperty(LOG4J_MAIN_FILE_PROPERTY,combinedFileName.toString());

				// logPluginsAppender
				folderPath = registryLogFolderPath.getAbsolutePath();
				file = m_Properties.getProperty(LOG4J_PLUGIN_FILE_PROPERTY);
				combinedFileName = new File(folderPath +File.separator +file);
				//Now check if base folder for file exists. If not, create.
				folderPath = combinedFileName.getParentFile().getAbsolutePath();
				combinedDir = new File(folderPath);
				if (!combinedDir.exists())
				{
					if (!combinedDir.mkdirs())
					{
						delayedLogMessages.append("cannot create dir " + combinedDir + "\n");
					}
				}

				//Then we modify the second log file. This is the PLUGINS log file;
				m_Properties.setProperty(LOG4J_PLUGIN_FILE_PROPERTY,combinedFileName.toString());

				// logFrmAppender
				folderPath = registryLogFolderPath.getAbsolutePath();
				file = m_Properties.getProperty(LOG4J_FRM_FILE_PROPERTY);
				combinedFileName = new File(folderPath +File.separator +file);
				//Now check if base folder for file exists. If not, create.
				folderPath = combinedFileName.getParentFile().getAbsolutePath();
				combinedDir = new File(folderPath);
				if (!combinedDir.exists())
				{
					if (!combinedDir.mkdirs())
					{
						delayedLogMessages.append("cannot create dir " + combinedDir + "\n");
					}
				}

				//Then we modify the third log file. This is the FRM log file;
				m_Properties.setProperty(LOG4J_FRM_FILE_PROPERTY,combinedFileName.toString());
			}

			//Then we reconfigure the logger with new params;
			PropertyConfigurator.configure(m_Properties);
		}
		catch (IOException e)
		{
			BasicConfigurator.configure();
			m_Logger.error(Pa3Utils.exceptionToString(e));
		}

		if( delayedLogMessages.length() > 0)
		{
			m_Logger.error(delayedLogMessages.toString());
		}
		m_Logger.info("Reconfiguration of log4j completed.");
	}

	public void setInitialImportLoggerSettings()
	{
		String file = m_Properties.getProperty(LOG4J_MAIN_FILE_PROPERTY);
		// The default name is read before it is overwritten, so the file created under that name
		// can be deleted afterwards.
		String defaultImportFile = m_Properties.getProperty(LOG4J_IMPORT_FILE_PROPERTY);

		//Then we modify import log file path with  that of the main log file;
		m_Properties.setProperty(LOG4J_IMPORT_FILE_PROPERTY,file);

		//Then we reconfigure the logger for import with same as main log file;
		PropertyConfigurator.configure(m_Properties);

		//Then we delete the wrongly touched file with default name:
		File logFileToDelete = new File(defaultImportFile);
		// The delete runs after the import appender has been moved to the main file. A failed
		// delete is only logged.
		if( !logFileToDelete.delete())
		{
			m_Logger.error("Can`t delete file " + logFileToDelete);
		}

		m_Logger.info("Reconfiguration of log4j for import to initial setting completed.");
	}

	/**
	 * Takes effect on the next setInitialLoggerSettings call, which reads DebugLogPath from this
	 * manager.
	 */
	public void updateRegistryManager(AppRegistryManager aRegistryManager)
	{
		m_RegistryManager = aRegistryManager;
	}
}
