/*
 * Builds the node's single "Options" tab, where the user picks the OpenAI-Beta header value, edits
 * the JSON request body in a syntax-highlighting editor and picks a result format. Saving copies
 * the widget values into a settings object, validates them and writes them out. Loading reads the
 * stored settings into that object and then pushes its values back into the widgets. Both
 * directions go through the same settings object, so key names, defaults and validation rules are
 * the same as in the node model.
 */
package com.bratavan.nodes.openai.v1.operation.createassistant;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateAssistantNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the KNIME settings; the dialog never writes the widget values
     * to the settings directly.
     */
    private final CreateAssistantNodeSettings nodeSettings = new CreateAssistantNodeSettings();

    private JComboBox<String> openAIBeta;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    CreateAssistantNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each cell resets gridx, weightx,
        // fill and anchor; any value left unset carries over from the previous cell.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label in the middle column gives every row three columns: label, spacer,
        // editor.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the editor column gets weightx 1, so it takes all extra width while the labels keep
        // their natural size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(CreateAssistantNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // With fill HORIZONTAL only, the editor's height comes from this preferred size (300
        // pixels) rather than from the panel.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CreateAssistantNodeSettings.MAPPERS);
        // The shared renderer displays each mapper in the list, so the combo does not fall back to
        // the object's toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier is stored; the settings map it back to a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so a missing value or a body that fails the
        // schema throws InvalidSettingsException and the settings stay unchanged.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Missing keys fall back to the defaults in the settings class, so the widgets below
        // always receive a value.
        nodeSettings.loadSettingsFrom(settings);

        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an instance from the same MAPPERS array the combo was built
        // from, so the selection matches an existing entry; it throws if the stored identifier
        // matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
