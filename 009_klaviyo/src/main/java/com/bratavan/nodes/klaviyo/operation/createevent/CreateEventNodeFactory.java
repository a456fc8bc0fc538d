package com.bratavan.nodes.klaviyo.operation.createevent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Create Event.
 *
 * <p>Create a new event to track a profile's activity.</p>
 * <p>Note that this endpoint allows you to create a new profile or update an existing profile's properties.</p>
 * <p>At a minimum, profile and metric objects should include at least one profile identifier (e.g., <tt>id</tt>, <tt>email</tt>, or <tt>phone_number</tt>) and the metric <tt>name</tt>, respectively.</p>
 * <p>Successful response indicates that the event was validated and submitted for processing, but does not guarantee that processing is complete.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
 * <p><b>Scopes:</b>
 * <tt>events:write</tt></p>
 * <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_event.json">OpenAPI Spec</a></p>
 *
 */
@SuppressWarnings("restriction")
public final class CreateEventNodeFactory extends DefaultNodeFactory {

    /**
     * Node definition for {@link CreateEventNodeFactory}.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Event") //
            .icon("../../node.png") //
            .shortDescription("Create Event") //
            .fullDescription("""
\t\t\t<p>Create a new event to track a profile's activity.</p>
<p>Note that this endpoint allows you to create a new profile or update an existing profile's properties.</p>
<p>At a minimum, profile and metric objects should include at least one profile identifier (e.g., <tt>id</tt>, <tt>email</tt>, or <tt>phone_number</tt>) and the metric <tt>name</tt>, respectively.</p>
<p>Successful response indicates that the event was validated and submitted for processing, but does not guarantee that processing is complete.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
<p><b>Scopes:</b>
<tt>events:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_event.json">OpenAPI Spec</a></p>
""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", //
                            "Configuration data.", //
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough "
                                    + "for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(CreateEventNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("create_event", "POST /api/events");

    /**
     * The no-argument constructor hands over the single static definition, so every factory
     * instance describes the same node. Configure and execute are delegated to
     * HttpRequestNodeModel, and the configuration port is passed through unchanged. The keywords
     * repeat the operation id and "POST /api/events" so the node can be found by either.
     */
    public CreateEventNodeFactory() {
        super(NODE);
    }


}
