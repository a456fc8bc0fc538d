/*
 * Declares the node that fetches the ingestion logs for one object type, not only their IDs,
 * through a GET on the object-ingestion-logs route. Its static NODE definition connects a
 * configuration input, a result table and a configuration pass-through output to
 * HttpRequestNodeModel's configure and execute. It names
 * GetIngestionLogsForObjectTypeNodeParameters as the settings class that describes the request.
 * The constructor passes that definition on unchanged.
 */
package com.bratavan.nodes.klaviyo.operation.getingestionlogsforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "Get Ingestion Logs for Object Type" node.
 *
 */
public final class GetIngestionLogsForObjectTypeNodeFactory extends DefaultNodeFactory {
    
    /**
     * Created once at class load and shared by all instances. Its keywords list the operation ID
     * and the route; the route differs from the IDs node only by having no relationships segment.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Ingestion Logs for Object Type") //
            .icon("../../node.png") //
            .shortDescription("Get Ingestion Logs for Object Type") //
            .fullDescription( //
                    """
            			\t\t\t<p>Get the ingestion logs for a given object type.</p>
            			<p>Only ingestion failures are logged — the absence of a log entry for a
            			record does not mean the record was ingested successfully.</p>
            			<p>Logs are retained for 14 days; time filters outside that window return
            			an empty page. Results are returned newest first with a fixed page
            			size of 50.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
            			<p><b>Scopes:</b>
            			<tt>custom-objects:read</tt></p>
            			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_ingestion_logs_for_object_type.json">OpenAPI Spec</a></p>
            			""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is "
                            + "provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            ) //
            .model(model -> model //
                    .parametersClass(GetIngestionLogsForObjectTypeNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_ingestion_logs_for_object_type", "GET /api/object-types/{id}/object-ingestion-logs") //
            ;
    
    /**
     * Constructor for the node factory.
     */
    public GetIngestionLogsForObjectTypeNodeFactory() {
        // Hands the shared definition to DefaultNodeFactory; the factory keeps no per-instance
        // state.
        super(NODE);
    }
    
}
