/*
 * Registers a Jackson serializer that writes any Throwable as one JSON string holding its printed
 * stack trace, shortened when a limit is given. The no-argument constructor passes -1, which turns
 * shortening off.
 */
package com.dangdang.modules.hestia.helper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.StringUtils;

public class ThrowableSerializeModule extends SimpleModule {
	public ThrowableSerializeModule(final int maxStringLength){
		addSerializer(Throwable.class, new JsonSerializer<Throwable>() {
			@Override
			public void serialize(final Throwable ex, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
				if(null == ex){
					jgen.writeString("");
					return;
				}

				StringWriter stringWriter = new StringWriter(512);
				PrintWriter printWriter = new PrintWriter(stringWriter);
				ex.printStackTrace(printWriter);
				printWriter.flush();

				String exceptionText = stringWriter.toString();

				// Any limit below 1 means the whole trace is written. Otherwise abbreviate allows
				// limit+3 characters: with 2048, a 5000-character trace becomes its first 2048
				// characters plus "...", while a trace of 2051 characters or fewer is left whole.
				if(maxStringLength < 1){
					jgen.writeString(exceptionText);
				} else {
					// append 3 is for "..." appended at last.
					jgen.writeString(StringUtils.abbreviate(exceptionText, maxStringLength+3));
				}
			}
		});
	}
	public ThrowableSerializeModule(){
		this(-1);
	}
}
