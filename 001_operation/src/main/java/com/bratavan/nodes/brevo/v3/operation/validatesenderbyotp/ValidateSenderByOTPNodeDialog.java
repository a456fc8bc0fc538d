/*
 * Builds the node's options tab and moves values between its widgets and a
 * ValidateSenderByOTPNodeSettings instance. loadSettingsFrom fills the shared nodeSettings object
 * from stored settings and then pushes its values into the widgets. saveSettingsTo copies the
 * widgets back, validates, and only then writes. updateComponents keeps the body editor's enabled
 * state in step with its checkbox, and it must run after any change to that checkbox made in code.
 */
package com.bratavan.nodes.brevo.v3.operation.validatesenderbyotp;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ValidateSenderByOTPNodeDialog extends NodeDialogPane {

    /**
     * Working copy used by both load and save; it holds the last loaded or saved values, not the
     * live widget state.
     */
    private final ValidateSenderByOTPNodeSettings nodeSettings =
            new ValidateSenderByOTPNodeSettings();

    private JSpinner senderId;

    private RTextScrollPane body;

    private JCheckBox bodyEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ValidateSenderByOTPNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // Every row uses the same three columns: a right-aligned label in column 0, a checkbox or
        // empty placeholder in column 1, and a stretching editor with weightx 1 in column 2. The
        // fields are reset at the start of each row because one constraints object is shared.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton senderIdLabel = new LabelButton("Sender Id:");
        panel.add(senderIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so this row's editor lines up with the body row, which
        // has a checkbox there.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded, so any int can be entered,
        // stepping by 1 from a default of 0.
        senderId =
                new JSpinner(new SpinnerNumberModel(
                        ValidateSenderByOTPNodeSettings.SENDER_ID_DEFAULT_VALUE,
                        ValidateSenderByOTPNodeSettings.SENDER_ID_MINIMUM_VALUE,
                        ValidateSenderByOTPNodeSettings.SENDER_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(senderId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bodyEnabled = new JCheckBox();
        bodyEnabled.addActionListener((e) -> updateComponents());
        // Clicking the label toggles the checkbox in code; setSelected fires no ActionEvent, so
        // updateComponents is called by hand.
        bodyLabel.addActionListener((e) -> {
            bodyEnabled.setSelected(!bodyEnabled.isSelected());
            updateComponents();
        });
        panel.add(bodyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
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
        // The selected mapper's identifier, not the mapper itself, is what saveSettingsTo stores.
        resultFormat = new JComboBox<>(ValidateSenderByOTPNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Toggles the scroll pane around the JSON editor; the body text is saved either way, and
        // only the bodyEnabled flag decides whether the model sends it.
        body.setEnabled(bodyEnabled.isSelected());
    }


    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast holds because the spinner model was built with Integer values and step.
        nodeSettings.senderId(((Integer) senderId.getValue()).intValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.bodyEnabled(bodyEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs after every field is copied and before writing, so an empty result
        // format aborts the save and nothing reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        senderId.setValue(nodeSettings.senderId());
        body.getTextArea().setText(nodeSettings.body());
        bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected above fires no action event, so the editor's enabled state
        // would otherwise not follow the loaded flag.
        updateComponents();
    }
}
