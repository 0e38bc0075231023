/*
 * Spring bean that ties shared resource cleanup to the container lifecycle. When the container
 * destroys it, it shuts down the static async HTTP client and its evictor thread. It also keeps
 * the ApplicationContext that Spring injects, for other code to read.
 */
package com.dangdang.modules.hestia.resources;

import com.dangdang.modules.hestia.resources.http.HttpAsyncClientExecutor;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ResourceGoverner implements InitializingBean, DisposableBean, ApplicationContextAware {


    private ApplicationContext applicationContext;


    @Override
    public void destroy() throws Exception {
        /** 关闭http client 相关资源 */
        HttpAsyncClientExecutor.destroy();
    }


    /**
     * Nothing needs to run once properties are set.
     */
    @Override
    public void afterPropertiesSet() throws Exception {

    }



    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
