/*
 * Builds the Swing "Options" tab for the node and moves three values between its controls and the
 * stored node settings: a child identifier, a JSON body and a result format. The dialog keeps its
 * own settings object as a go-between. loadSettingsFrom fills that object from the stored settings
 * and then copies its values into the controls. saveSettingsTo copies the controls back, validates
 * the values and writes them out. Each setting sits in one GridBagLayout row with three columns: a
 * right-aligned label, an empty spacer label, and the input field, which takes all extra width.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechildaccountstatus;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog for the Update Child Account Status Operation operation
 */
class UpdateChildAccountStatusNodeDialog extends NodeDialogPane {

    // settings object synchronized with dialog
    private final UpdateChildAccountStatusNodeSettings nodeSettings;

    // controls
    private JTextField childIdentifier;
    /**
     * Holds the scroll pane, not the editor itself, so the text is always reached through
     * getTextArea().
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateChildAccountStatusNodeDialog() {
        // Lives as long as the dialog and is overwritten on every load and save, so it keeps no
        // state of its own between openings.
        nodeSettings = new UpdateChildAccountStatusNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // panel.add copies the constraints, so this one object is reused for every cell. Any field
        // changed for one cell must be set again for the next.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        // Only the field column gets weightx 1.0, so resizing the dialog widens the inputs and
        // leaves the labels at their natural size.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
        panel.add(childIdentifierLabel, c);

        // spacer to separate label from input field
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        childIdentifier = new JTextField(30);
        panel.add(childIdentifier, c);

        // Each new row starts at column 0 and resets weight, fill and anchor, which the previous
        // row's field cell had changed.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        // spacer to separate label from input field
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The editor uses JSON syntax styling and code folding, which suits the body checked
        // against a JSON schema in the settings.
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
bodyTextArea.setCodeFoldingEnabled(true);
bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
bodyTextArea.setAntiAliasingEnabled(true);
body = new RTextScrollPane(bodyTextArea);
// The fill is horizontal only, so the row height comes from this 400x300 preferred size rather
// than from the grid.
body.setPreferredSize(new Dimension(400,300));
        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        // spacer to separate label from input field
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the settings' own MAPPERS instances, so setSelectedItem during load
        // matches the object that getResponseMapper returns.
        resultFormat = new JComboBox<>(UpdateChildAccountStatusNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        // Moves past the last row, though nothing is added after it.
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.childIdentifier(childIdentifier.getText());
        nodeSettings.body(body.getTextArea().getText());
        // A combo built from a non-empty array starts with its first item selected, so the cast
        // gets a mapper. Its identifier, not the object, is what gets stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written. An empty identifier or a body that fails the
        // schema throws InvalidSettingsException, and the settings are not saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Keys missing from the stored settings fall back to defaults, so a new node shows the
        // example body and an empty identifier.
        nodeSettings.loadSettingsFrom(settings);
        childIdentifier.setText(nodeSettings.childIdentifier());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws if the stored format identifier matches none of the MAPPERS
        // entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
