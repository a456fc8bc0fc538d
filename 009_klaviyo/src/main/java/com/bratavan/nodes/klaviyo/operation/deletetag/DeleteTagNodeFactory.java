/*
 * Registers a node that deletes one tag by issuing a DELETE request described by
 * DeleteTagNodeParameters. A single static node definition declares the name, description, ports
 * and keywords. It routes configure and execute through the shared HttpRequestNodeModel steps,
 * tied to that parameters class. The request itself (method, path, headers) is defined entirely by
 * the parameters, not by the factory.
 */
package com.bratavan.nodes.klaviyo.operation.deletetag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteTagNodeFactory extends DefaultNodeFactory {
    /**
     * Created once at class load; every factory instance passes this same definition to the
     * superclass constructor.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Delete Tag")
            .icon("../../node.png")
            .shortDescription("Delete Tag")
            .fullDescription("""
            			<p>Delete the tag with the given tag ID. Any associations between the tag and other resources will also be removed.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>tags:read</tt>
            <tt>tags:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_tag.json">OpenAPI Spec</a></p>
            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> {
                // Ports are configuration in, result table out, and the unchanged configuration
                // out again. Further nodes can then connect to this node instead of fanning out
                // from the original configuration source.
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
                // Configure and execute are the generic HttpRequestNodeModel steps; only the
                // parameters class named here is specific to tag deletion, and its
                // getRequestParams builds the request.
                model //
                    .parametersClass(DeleteTagNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute);
            })
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("delete_tag", "DELETE /api/tags/{id}");

    public DeleteTagNodeFactory() {
        super(NODE);
    }

}
