/*
 * Binds the server.* properties and builds the network side from them. The connect bean picks a
 * TCP or WebSocket server or client. The action handler is loaded with every ActionController
 * bean. The AirServer wraps the connect bean and is started only after both of the other beans
 * exist.
 */
package cn.selronia.airserver.config;

import cn.selronia.airserver.AirServer;
import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.airserver.action.annotation.ActionController;
import cn.selronia.airserver.simple.DefaultClient;
import cn.selronia.airserver.simple.DefaultServer;
import cn.selronia.airserver.simple.DefaultWebSocketClient;
import cn.selronia.airserver.simple.DefaultWebSocketServer;
import cn.selronia.netty.NTP;
import cn.selronia.netty.handler.IConnect;
import cn.selronia.utils.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@ConfigurationProperties(prefix = "server")
public class AirServerAutoConfig
{
    final public Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Only the WebSocket branches of connect use path.
     */
    private String path;

    private String type;

    private NTP ntp;

    private Integer port;

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public NTP getNtp()
    {
        return ntp;
    }

    public void setNtp(NTP ntp)
    {
        this.ntp = ntp;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        this.port = port;
    }

    @Bean
    @ConditionalOnMissingBean
    public ActionHandler actionHandler(ApplicationContext applicationContext)
    {
        ActionHandler actionHandler = ActionHandler.me();
        actionHandler.init(applicationContext.getBeansWithAnnotation(ActionController.class).values());
        return actionHandler;
    }

    /**
     * DependsOn builds the connect and actionHandler beans first, so actions are registered before
     * start runs.
     */
    @Bean(initMethod = "start")
    @DependsOn({"connect", "actionHandler"})
    public <S extends IConnect> AirServer<S> airServer(S connect) {
        return new AirServer<>(connect);
    }

    @Bean
    public IConnect connect() {
        IConnect connect = null;

        log.info("type: {} ntp: {}", this.type, this.ntp);

        // An empty type, or one containing s or S, picks a server, and this is checked before c:
        // "sc" gives a server and "Client" gives a client. If ntp is neither WEBSOCKET nor TCP,
        // connect stays null.
        if (ObjectUtil.isEmpty(this.type) || this.type.contains("s") || this.type.contains("S"))
        {
            if (NTP.WEBSOCKET.equals(ntp)) {
                log.info("port: {} path: {}", this.port, this.path);
                // The Integer port is unboxed to int here, so a missing server.port throws
                // NullPointerException.
                connect = new DefaultWebSocketServer(this.port, this.path);
            }
            else if (NTP.TCP.equals(ntp)) {
                log.info("port: {}", this.port);
                connect = new DefaultServer(this.port);
            }
        }
        else if (ObjectUtil.isNotEmpty(this.type) && (this.type.contains("c") || this.type.contains("C")))
        {
            if (NTP.WEBSOCKET.equals(ntp)) {
                log.info("port: {} path: {}", this.port, this.path);
                connect = new DefaultWebSocketClient().setPort(this.port).setPath(this.path);
            }
            else if (NTP.TCP.equals(ntp)) {
                log.info("port: {}", this.port);
                connect = new DefaultClient().setPort(this.port);
            }
        }

        // Null is also returned when type holds neither s nor c, for example "x".
        return connect;
    }
}
