/*
 * Defines the node that starts a bulk data source record import job. A single static node
 * definition holds the name, descriptions, ports and model wiring, and the constructor hands it to
 * the KNIME base factory. The node reads configuration from its input port, writes a result table,
 * and passes the same configuration out again so that nodes can be chained. What gets sent comes
 * from the parameters class, and the shared HTTP node model's configure and execute steps use
 * those parameters.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatedatasourcerecords;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNodeFactory;

public final class BulkCreateDataSourceRecordsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in this order: configuration input, result table, then configuration pass-through output.
     * The keywords hold both the operation id and the HTTP method with its path, so a search for
     * either one finds the node.
     */
    private static final org.knime.node.DefaultNode NODE = org.knime.node.DefaultNode.create() //
        .name("Bulk Create Data Source Records") //
        .icon("../../node.png") //
        .shortDescription("Bulk Create Data Source Records") //
        .fullDescription("""
            \t\t\t<p>Create a bulk data source record import job to create a batch of records.</p>
            <p>Accepts up to 500 records per request. The maximum allowed payload size is 4MB. The maximum allowed payload size per-record is 512KB.</p>
            <p>To learn more, see our <a href="https://developers.klaviyo.com/en/reference/custom_objects_api_overview">Custom Objects API overview</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>15/m</tt></p>
            <p><b>Scopes:</b>
            <tt>custom-objects:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_data_source_records.json">OpenAPI Spec</a></p>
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
        .model(m -> m.parametersClass(BulkCreateDataSourceRecordsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(org.knime.core.node.NodeFactory.NodeType.Other) //
        .keywords("bulk_create_data_source_records",
            "POST /api/data-source-record-bulk-create-jobs");

    /**
     * Takes no arguments and only forwards the shared definition to the base class, so every
     * instance describes the same node.
     */
    public BulkCreateDataSourceRecordsNodeFactory() {
        super(NODE);
    }

}
