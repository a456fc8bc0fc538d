/*
 * Defines a KNIME node whose settings come from LawsUpdateNodeParameters and whose configure and
 * execute steps are handed to the static methods of HttpRequestNodeModel. It has one configuration
 * input, a result table output and a configuration output that passes the input through, so
 * several request nodes can be chained on one configuration. The keywords tie the node to the
 * operation id api_laws_update and to the PUT /api/laws/{id}/ route used by the parameters class.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class LawsUpdateNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialized and shared by every factory instance, so all
     * dialogs and executions of this node type use the same ports, parameters class and callbacks.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Laws Update")
        .icon("../../node.png")
        .shortDescription("""
            ViewSet for individual law sections.""")
        .fullDescription("""
            \t\t\t<p>Lists, retrieves, creates, and updates law sections within law books.
            Filter by <tt>book_id</tt>, <tt>book__slug</tt>, <tt>book__latest</tt>, or <tt>book__revision_date</tt>.
            Write operations require authentication.</p>
            <p>Response shape mirrors the Case API:</p>
            <ul>
            <li><b>List</b> (<tt>GET /api/laws/</tt>) returns the summary serializer
            (<tt>LawListSerializer</tt>), which omits the potentially-large <tt>content</tt>
            field. Use this for pagination, indexing, and discovery.</li>
            <li><b>Detail</b> (<tt>GET /api/laws/&lt;id&gt;/</tt>) returns the full
            <tt>LawSerializer</tt>, including <tt>content</tt>. Use this when the HTML body
            of a specific section is actually needed.</li>
            </ul>
            <p>For whole-dataset access, prefer the data dumps over scripted
            pagination — see <tt>docs/data-dumps.md</tt>.</p>
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(LawsUpdateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_laws_update", "PUT /api/laws/{id}/");

    /**
     * The constructor only hands the prebuilt NODE to DefaultNodeFactory, so any change to the
     * node's ports, description or behaviour belongs in the builder chain above.
     */
    public LawsUpdateNodeFactory() {
        super(NODE);
    }

}
