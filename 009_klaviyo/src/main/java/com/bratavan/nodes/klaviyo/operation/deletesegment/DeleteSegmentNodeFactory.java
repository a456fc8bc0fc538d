/*
 * Registers a node that deletes one segment through a DELETE request described by
 * DeleteSegmentNodeParameters. One static node definition holds the name, description, ports and
 * search keywords, and wires the shared HttpRequestNodeModel configure and execute steps to that
 * parameters class. The factory itself only carries metadata; the method, path and headers of the
 * request come from the parameters.
 */
package com.bratavan.nodes.klaviyo.operation.deletesegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteSegmentNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the constructor passes
     * this same definition to the superclass.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Delete Segment")
            .icon("../../node.png")
            .shortDescription("Delete Segment")
            .fullDescription("""
            			<p>Delete a segment with the given segment ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>segments:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_segment.json">OpenAPI Spec</a></p>
            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> {
                // Port order is configuration in, then the result table, then the incoming
                // configuration passed out unchanged so the next node can chain from this one
                // instead of from the original source.
                ports
                    .addInputPort( //
                        "Configuration Input",
                        "Configuration data.",
                        ConfigPortObject.TYPE
                    )
                    .addOutputTable( //
                        "Result",
                        "Result of the request depending on the selected <b>Result Format</b>." //
                    )
                    .addOutputPort( //
                        "Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough" //
                            + " for sequentially chaining nodes to declutter your workflow connections).",
                        ConfigPortObject.TYPE
                    );
            })
            .model(model -> {
                // The configure and execute steps are generic method references; the part specific
                // to this operation is the parameters class named here, whose getRequestParams
                // supplies the request.
                model //
                    .parametersClass(DeleteSegmentNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute);
            })
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("delete_segment", "DELETE /api/segments/{id}");

    public DeleteSegmentNodeFactory() {
        super(NODE);
    }

}
