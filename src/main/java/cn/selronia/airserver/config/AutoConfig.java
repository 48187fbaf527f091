/*
 * Spring configuration that exposes the ActionHandler singleton as a bean, filled with every bean
 * annotated ActionController, unless the context already defines one.
 */
package cn.selronia.airserver.config;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.airserver.action.annotation.ActionController;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AutoConfig {

    @Bean
    @ConditionalOnMissingBean
    public ActionHandler actionHandler(ApplicationContext applicationContext) {
        // me() returns the same instance the client and server use in onMessage, so initialising
        // it here registers the controllers they match against.
        ActionHandler actionHandler = ActionHandler.me();
        actionHandler.init(applicationContext.getBeansWithAnnotation(ActionController.class).values());
        return actionHandler;
    }

}
