/*
 * Declares the node that sends a bulk delete request for object records. A static DefaultNode spec
 * ties the node's name, help text, ports and search keywords to
 * BulkDeleteObjectRecordsNodeParameters, and both configure and execute go to the shared
 * HttpRequestNodeModel methods. The configuration object enters on the single input port and is
 * offered again on the second output, so several such nodes can be chained one after another, with
 * the result table as the first output.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeleteobjectrecords;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkDeleteObjectRecordsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The port order below
     * fixes the indices: input 0 is the configuration, output 0 is the result table and output 1
     * is the configuration passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Bulk Delete Object Records")
            .icon("../../node.png")
            .shortDescription("Bulk Delete Object Records")
            .fullDescription("""
                    			<p>Delete a batch of object records.</p>
                    <p>Accepts up to 500 object record IDs per request. The maximum allowed payload size is 5MB.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>custom-objects:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_delete_object_records.json">OpenAPI Spec</a></p>
                    			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough "
                                    + "for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(BulkDeleteObjectRecordsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("bulk_delete_object_records", "POST /api/object-record-bulk-delete-jobs");

    /**
     * The no-argument constructor passes the shared spec to DefaultNodeFactory.
     */
    public BulkDeleteObjectRecordsNodeFactory() {
        super(NODE);
    }

}
