/*
 * Builds the settings dialog for the create-sender node, with a JSON editor that can be switched
 * on or off and a combo box for the result format. The dialog keeps its own
 * CreateSenderNodeSettings, fills it from the widgets on save and copies it back into them on
 * load. It exchanges values with the node model only through the stored node settings. Loading
 * ends with updateComponents so that the editor's enabled state matches the checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.createsender;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class CreateSenderNodeDialog extends NodeDialogPane {

    private final CreateSenderNodeSettings nodeSettings;

    /**
     * The JSON text is read and written through getTextArea(), and the pane's enabled state
     * follows the checkbox.
     */
    private RTextScrollPane body;

    private JCheckBox bodyEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    CreateSenderNodeDialog() {
        this.nodeSettings = new CreateSenderNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * The grid has two rows of three columns each: a label, then a checkbox or an empty filler,
     * then the input. Only column 2 has weightx 1, so it takes all extra width.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var label = new LabelButton("Body:");
        panel.add(label, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bodyEnabled = new JCheckBox();
        bodyEnabled.addActionListener(e -> updateComponents());
        // The label toggles the checkbox by hand, because setSelected fires no action event, so
        // updateComponents has to be called here as well.
        label.addActionListener(e -> {
            bodyEnabled.setSelected(!bodyEnabled.isSelected());
            updateComponents();
        });
        panel.add(bodyEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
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
        // This empty filler occupies the checkbox column so that the combo box lines up under the
        // body editor.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box offers exactly the MAPPERS entries, so every selection has an identifier
        // that getResponseMapper can resolve.
        resultFormat = new JComboBox<>(CreateSenderNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Disabling the editor only greys it out; its text is still kept and saved.
     */
    private void updateComponents() {
        body.setEnabled(bodyEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The body text is stored even when it is disabled, so turning it back on restores it.
        // Validation runs before anything is written, so an empty result format aborts the save.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.bodyEnabled(bodyEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier is not among
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected above fires no action event.
        updateComponents();
    }

}
