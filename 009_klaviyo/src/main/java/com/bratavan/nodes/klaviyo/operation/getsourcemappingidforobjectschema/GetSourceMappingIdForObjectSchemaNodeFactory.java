/*
 * Declares a KNIME node that sends a GET request for only the relationship reference of an object
 * schema's source mapping, configured wholly by a static DefaultNode passed to the
 * DefaultNodeFactory base. Configure and execute go to the shared HttpRequestNodeModel handlers,
 * which build the request from GetSourceMappingIdForObjectSchemaNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getsourcemappingidforobjectschema;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetSourceMappingIdForObjectSchemaNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and reused by each factory instance; the configuration
     * port on both input and output lets later nodes reuse the same settings without another
     * connection.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Source Mapping Id for Object Schema")
            .icon("../../node.png").shortDescription("Get Source Mapping ID for Object Schema")
            .fullDescription("""
            \t\t\t<p>Get source mapping for an object schema<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>custom-objects:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_source_mapping_id_for_object_schema.json">OpenAPI Spec</a></p>
            """)
            .sinceVersion(5, 9, 0)
            // Define the custom ports of the node.
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))

            // Define the model of the node.
            .model(model -> model.parametersClass(GetSourceMappingIdForObjectSchemaNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords( "get_source_mapping_id_for_object_schema", "GET /api/object-schemas/{id}/relationships/source-mapping" );

    /**
     * Only passes the shared description to the base class; nothing is configured per instance.
     */
    public GetSourceMappingIdForObjectSchemaNodeFactory() {
        super(NODE);
    }
}
