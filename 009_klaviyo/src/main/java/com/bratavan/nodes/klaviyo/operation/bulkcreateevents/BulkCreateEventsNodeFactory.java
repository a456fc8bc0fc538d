/*
 * Defines the node that posts a batch of events as a bulk create job. A static node definition
 * holds the name, descriptions, ports and model wiring, and the constructor passes it to the KNIME
 * base factory. Configuration enters on the input port and leaves unchanged on the second output,
 * so nodes can be chained, while the first output carries the result table. The parameters class
 * decides what is sent, and the shared HTTP node model's configure and execute steps act on it.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateevents;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNodeFactory;

public final class BulkCreateEventsNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every instance. The ports are declared in this
     * order: configuration input, result table, configuration pass-through. The keywords let
     * searches match either the operation id or the method with its path.
     */
    private static final org.knime.node.DefaultNode NODE = org.knime.node.DefaultNode.create() //
        .name("Bulk Create Events") //
        .icon("../../node.png") //
        .shortDescription("Bulk Create Events") //
        .fullDescription("""
            \t\t\t<p>Create a batch of events for one or more profiles.</p>
            <p>Note that this endpoint allows you to create new profiles or update existing profile properties.</p>
            <p>At a minimum, profile and metric objects should include at least one profile identifier (e.g., <tt>id</tt>, <tt>email</tt>, or <tt>phone_number</tt>) and the metric <tt>name</tt>, respectively.</p>
            <p>Accepts up to 1,000 events per request. The maximum allowed payload size is 5MB. A single string cannot exceed 100KB.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
            <p><b>Scopes:</b>
            <tt>events:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_events.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as "
                    + "passthrough for sequentially chaining nodes to declutter your workflow "
                    + "connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(m -> m.parametersClass(BulkCreateEventsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(org.knime.core.node.NodeFactory.NodeType.Other) //
        .keywords("bulk_create_events", "POST /api/event-bulk-create-jobs");

    /**
     * Has no state of its own and only hands the shared definition to the base factory.
     */
    public BulkCreateEventsNodeFactory() {
        super(NODE);
    }

}
