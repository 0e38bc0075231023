/*
 * Serializes objects to JSON strings or bytes and parses JSON back, using two shared Jackson
 * mappers that are built once in the static block. The trim mapper adds length-limited serializers
 * for strings and throwables. The plain mapper prints throwables in full and handles every read.
 * Each public method returns null for null input and for any Jackson failure, and logs failures at
 * warn level, so the return value alone can't tell the two cases apart.
 */
package com.dangdang.modules.hestia.helper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Strings;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json序列化/反序列化相关工具方法，使用Jackson实现.
 */
public class JsonMapper {
	private static final Logger log = LoggerFactory.getLogger(JsonMapper.class);

	/**
	 * This mapper is configured only in the static block below; after that the methods only read
	 * and write through it.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final ObjectMapper trimMapper = new ObjectMapper();

	public static final int TRIM_LENGTH = 2048;
	public static final String AFTERBURNER_MODULE_CLASSNAME = "com.fasterxml.jackson.module.afterburner.AfterburnerModule";
	static {
		// Each of the three setup steps has its own catch, so a failure in one step logs a warning
		// and the later steps still run.
		try {
			//for trim mapper with trim length
			//register throwable serialize.
			trimMapper.registerModule(new ThrowableSerializeModule(TRIM_LENGTH));
			trimMapper.registerModule(new StringSerializeTrimModule(TRIM_LENGTH));
			trimMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

			//for no trim mapper without trim length
			//register throwable serialize.
			mapper.registerModule(new ThrowableSerializeModule());
			mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		} catch (Throwable e){
			log.warn("JsonMapper init first step error", e);
		}

		// register afterburner only when it is on the classpath
		if(isClassExists(AFTERBURNER_MODULE_CLASSNAME)){
			try{
				// Class.forName(...).newInstance() runs once per mapper, so each mapper gets its
				// own module instance.
				trimMapper.registerModule((Module)Class.forName(AFTERBURNER_MODULE_CLASSNAME).newInstance());
				mapper.registerModule((Module)Class.forName(AFTERBURNER_MODULE_CLASSNAME).newInstance());
			} catch(Throwable t){
				log.warn("Register AfterBurn error", t);
			}
		}


		try {
			// The list is built from the static fields; the loop variable shadows the field only
			// inside the body. Setting NON_NULL here replaces the NON_EMPTY inclusion set in the
			// first step, so empty strings and collections are written and only null properties
			// are dropped. Unknown JSON properties are ignored on read, and beans with no
			// properties serialize as {} instead of throwing.
			for (ObjectMapper mapper : Arrays.asList(trimMapper, mapper)) {
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
						.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
						.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			}
		} catch (Throwable e){
			log.warn("JsonMapper init last step error", e);
		}
	}

	public static String objectToJsonWithTrim(Object toSerialazleObj){
		return objectToJsonWithTrim(toSerialazleObj, false);
	}

	public static String objectToJsonWithTrim(Object toSerialazleObj, boolean prettyPrinter){
		// A String input is returned as is, neither quoted nor trimmed, so the input abc comes
		// back as abc and not as a quoted JSON literal.
		if(null == toSerialazleObj){
			return null;
		} else if(toSerialazleObj instanceof String){
			return (String)toSerialazleObj;
		}

		return toJsonString(trimMapper, toSerialazleObj, prettyPrinter);
	}

	public static String objectToJson(Object toSerialazleObj){
		return objectToJson(toSerialazleObj, false);
	}
	/**
	 * This takes the same null and String shortcuts as the trim variant, but serializes with the
	 * untrimmed mapper.
	 */
	public static String objectToJson(Object toSerialazleObj, boolean prettyPrinter){
		if(null == toSerialazleObj){
			return null;
		} else if(toSerialazleObj instanceof String){
			return (String)toSerialazleObj;
		}

		return toJsonString(mapper, toSerialazleObj, prettyPrinter);
	}

	private static String toJsonString(ObjectMapper theMapper, Object toSerialazleObj, boolean prettyPrinter){
		try {
			if(prettyPrinter) {
				return theMapper.writerWithDefaultPrettyPrinter().writeValueAsString(toSerialazleObj);
			}
			return theMapper.writeValueAsString(toSerialazleObj);
		} catch (Exception e) {
			log.warn("Parse Object to String error",e);
			return null;
		}
	}

	/**
	 * serialize Object to json bytes
	 * @param toSerialazleObj
	 * @return byte[]
	 */
	public static byte[] objectToJsonBytes(Object toSerialazleObj){
		if(null == toSerialazleObj){
			return null;
		}
		try {
			// A byte[] is passed back unchanged, as if it were already JSON; any other object goes
			// through the untrimmed mapper.
			return (toSerialazleObj instanceof byte[]) ? (byte[])toSerialazleObj
					: mapper.writeValueAsBytes(toSerialazleObj);
		} catch (Exception e) {
			log.warn("Parse Object to byte[] error",e);
			return null;
		}
	}

	/**
	 * deserialize Json String to Object
	 * @param jsonString
	 * @param toDeserializeClass
	 * @return Object deserialized from json string or null.
	 */
	public static <T> T jsonToObject(String jsonString, Class<T> toDeserializeClass){
		if(Strings.isNullOrEmpty(jsonString) || null == toDeserializeClass){
			return null;
		}
		try {
			// A String target skips parsing and returns the input itself, so the input "x" with
			// its quotes comes back with those quotes kept.
			return  toDeserializeClass.equals(String.class) ? (T)jsonString
					: mapper.readValue(jsonString, toDeserializeClass);
		} catch (Exception e) {
			log.warn(String.format("Parse String to Object error%nString:%s%nClass<T>:%s", jsonString, toDeserializeClass.getName()),e);
			return null;
		}
	}

	/**
	 * deserialize Json bytes to Object
	 *
	 * @param jsonBytes
	 * @param toDeserializeClass
	 * @param <T>
	 * @return Object deserialized from json bytes or null.
	 */
	public static <T> T bytesToObject(byte[] jsonBytes, Class<T> toDeserializeClass){
		if(null == jsonBytes || null == toDeserializeClass){
			return null;
		}
		try {
			// A byte[] target returns the same array without parsing.
			return  toDeserializeClass.equals(byte[].class) ? (T)jsonBytes
					: mapper.readValue(jsonBytes, toDeserializeClass);
		} catch (Exception e) {
			log.warn(String.format("Parse byte[] to Object error%nClass<T>:%s", toDeserializeClass.getName()),e);
			return null;
		}
	}

	/**
	 * 如果转换异常,返回null.
	 */
	public static <T> T jsonToObject(String jsonString, TypeReference<T> tr){

		if(Strings.isNullOrEmpty(jsonString) || null == tr){
			return null;
		}

		try {
			// Only a TypeReference whose type is exactly String takes the shortcut; a
			// parameterized type such as List<String> never equals String.class and is parsed.
			return (T)(tr.getType().equals(String.class) ? jsonString : mapper.readValue(jsonString, tr));
		} catch (Exception e) {
			log.warn(String.format("Parse String to Object error%nString:%s%nTypeReference<T>:%s", jsonString, tr.getType()),e);
			return null;
		}
	}

	/**
	 * 如果转换异常,返回null.
	 */
	public static <T> T bytesToObject(byte[] jsonBytes, TypeReference<T> tr){

		if(null == jsonBytes || null == tr){
			return null;
		}

		try {
			return (T)(tr.getType().equals(byte[].class) ? jsonBytes : mapper.readValue(jsonBytes, tr));
		} catch (Exception e) {
			log.warn(String.format("Parse byte[] to Object error%nTypeReference<T>:%s", tr.getType()),e);
			return null;
		}
	}

	/**
	 * check bean class is exists
	 * <p/>
	 * @param beanClassName
	 * @return true-exists, false-not exists.
	 */
	public static boolean isClassExists(final String beanClassName){
		// Class.forName also runs the class's static initialization. Only ClassNotFoundException
		// maps to false; other linkage errors reach the caller.
		try {
			Class.forName(beanClassName);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
