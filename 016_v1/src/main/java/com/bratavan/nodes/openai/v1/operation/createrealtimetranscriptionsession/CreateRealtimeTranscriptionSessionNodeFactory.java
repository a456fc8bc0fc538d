/*
 * Defines a KNIME node that creates a realtime transcription session by sending a POST to
 * /realtime/transcription_sessions and outputs the result as a table. NODE declares a
 * configuration input, a table output and a configuration output. Settings come from
 * CreateRealtimeTranscriptionSessionNodeParameters, and HttpRequestNodeModel supplies both the
 * configure step and the execute step, which is built from the method and path given here.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimetranscriptionsession;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateRealtimeTranscriptionSessionNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and passed to the superclass by the constructor. The
     * endpoint string appears both in buildExecute and in the keywords, so renaming the operation
     * needs edits in both places to keep search terms consistent with the request.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Create Realtime Transcription Session")
        .icon("../../node.png")
        .shortDescription("Create transcription session")
        .fullDescription("""
						<p>Create an ephemeral API token for use in client-side applications with the
			Realtime API specifically for realtime transcriptions.
			Can be configured with the same session parameters as the <tt>transcription_session.update</tt> client event.</p>
			<p>It responds with a session object, plus a <tt>client_secret</tt> key which contains
			a usable ephemeral API token that can be used to authenticate browser clients
			for the Realtime API.</p>
			""")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CreateRealtimeTranscriptionSessionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/realtime/transcription_sessions"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"create-realtime-transcription-session", "POST /realtime/transcription_sessions"})
        ;

    public CreateRealtimeTranscriptionSessionNodeFactory() {
        super(NODE);
    }

}
