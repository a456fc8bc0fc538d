/*
 * Declares the KNIME node that sends a POST to /api/tags/{id}/relationships/segments to attach a
 * tag to one or more segments. A single static DefaultNode description holds the name, help text,
 * ports and model hooks, and the constructor hands it to DefaultNodeFactory. Configure and execute
 * are delegated to HttpRequestNodeModel, with TagSegmentsNodeParameters as the settings class from
 * which the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.tagsegments;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Tag Segments node.
 */
public final class TagSegmentsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are one
     * configuration input, then a result table and a configuration output, in that order. The
     * keywords hold both the operation id and the HTTP method with its path, so a search on either
     * one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Tag Segments")
        .icon("../../node.png")
        .shortDescription(
            "Tag Segments"
        )
        .fullDescription("""
			<p>Associate a tag with one or more segments. Any segment cannot be associated with more than <b>100</b> tags.</p>
<p>Use the request body to pass in the ID(s) of the segments(s) that will be associated with the tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>segments:write</tt>
<tt>tags:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/tag_segments.json">OpenAPI Spec</a></p>
""")
        .sinceVersion(5, 9, 0)
        .ports(
            ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)
        ).model(
            model -> model
                .parametersClass(TagSegmentsNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] { "tag_segments", "POST /api/tags/{id}/relationships/segments" })
        ;

    /**
     * Takes no arguments and only passes the shared NODE description up, so all instances describe
     * one node.
     */
    public TagSegmentsNodeFactory() {
        super(NODE);
    }
}
