/*
 * Builds the "Options" tab of a KNIME node dialog with three rows: a text field for the child
 * identifier, a JSON-highlighting editor for the request body, and a combo box of response
 * mappers. Values are copied between these widgets and a private RemoveCreditsNodeSettings
 * instance. Saving reads the widgets into that object, validates it, and only then writes it out.
 * Loading runs the other way. Each row uses the same three-column GridBagLayout pattern: a
 * right-aligned label, an empty spacer label, and an editor that stretches horizontally.
 */
package com.bratavan.nodes.brevo.v3.operation.removecredits;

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

class RemoveCreditsNodeDialog extends NodeDialogPane {

    /**
     * Holds values only while loading or saving; it is separate from the instance the node model
     * keeps.
     */
    private final RemoveCreditsNodeSettings nodeSettings = new RemoveCreditsNodeSettings();

    private JTextField childIdentifier;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    RemoveCreditsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // childIdentifier
        c.gridx = 0;
        // The label column takes no extra width, so only column 2 grows when the dialog is
        // widened.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
        panel.add(childIdentifierLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1, so every editor lands in column 2 and the rows line up.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        childIdentifier = new JTextField(30);
        panel.add(childIdentifier, c);

        // body
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // Fill is HORIZONTAL only, so this preferred size fixes the editor's height at 300 pixels;
        // it does not grow vertically.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // resultFormat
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
        // The items are the very instances in MAPPERS, so the mapper that getResponseMapper
        // returns during load is matched by setSelectedItem.
        resultFormat = new JComboBox<>(RemoveCreditsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Runs after every load; it currently has no widget state to refresh.
     */
    private void updateComponents() {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // All widgets are copied in before validation, so any error describes what the user
        // actually entered.
        nodeSettings.childIdentifier(childIdentifier.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Throws before saveSettingsTo runs, so invalid input is never written and the dialog
        // reports the error instead.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys that are absent fall back to the defaults held in RemoveCreditsNodeSettings.
        nodeSettings.loadSettingsFrom(settings);
        childIdentifier.setText(nodeSettings.childIdentifier());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored result format matches no
        // mapper in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
