/*
 * Registers a Jackson serializer for String that takes the place of the default one in any mapper
 * this module is added to.
 */
package com.dangdang.modules.hestia.helper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes every String cut to maxStringLength characters plus "...", as ThrowableSerializeModule
 * does with stack traces. A limit below 1 means no limit.
 */
public class StringSerializeTrimModule extends SimpleModule {
	public StringSerializeTrimModule(final int maxStringLength){
		addSerializer(String.class, new JsonSerializer<String>() {
			@Override
			public void serialize(final String text, JsonGenerator jgen, SerializerProvider provider) throws IOException {
				// abbreviate keeps text of up to maxStringLength+3 characters whole. With 2048, a
				// 3000-character string becomes 2048 characters plus "..." (2051 in all), while a
				// 2051-character string is written unchanged.
				if(maxStringLength < 1){
					jgen.writeString(text);
				} else {
					// append 3 is for "..." appended at last.
					jgen.writeString(StringUtils.abbreviate(text, maxStringLength+3));
				}
			}
		});
	}
}
