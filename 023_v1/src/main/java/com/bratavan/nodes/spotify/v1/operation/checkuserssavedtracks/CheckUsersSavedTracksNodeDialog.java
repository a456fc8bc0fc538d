/*
 * Builds the node's one-tab Swing form with an "Ids" text field and a "Result Format" combo box,
 * and moves values between those widgets and KNIME settings. The dialog's own settings object is
 * the staging area for both directions. On load, stored values are read into it and then copied
 * into the widgets. On save, widget values are copied into it, validated, and only then written.
 */
package com.bratavan.nodes.spotify.v1.operation.checkuserssavedtracks;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CheckUsersSavedTracksNodeDialog extends NodeDialogPane {

    /**
     * Staging copy for the dialog only; the node model keeps a separate instance, and the two meet
     * only through the NodeSettings passed to the save and load methods.
     */
    private final CheckUsersSavedTracksNodeSettings nodeSettings = new CheckUsersSavedTracksNodeSettings();

    private JTextField ids;
    private JComboBox<ResponseMapper> resultFormat;

    CheckUsersSavedTracksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays each row out as three grid columns: a label anchored east in column 0, an empty JLabel
     * spacer in column 1, and the input in column 2. The input gets weightx 1 and horizontal fill,
     * so it takes all extra width. Row 0 holds the ids and row 1 the result format.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label = new LabelButton("Ids:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);

        // One constraints object is reused for every cell, so weightx, fill and anchor left over
        // from the previous row's input must be reset before placing the next label.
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
        // The choices are exactly the settings' MAPPERS array, so any selected item is one of the
        // mappers that getResponseMapper can find by identifier.
        resultFormat = new JComboBox<>(CheckUsersSavedTracksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        // Only the mapper's identifier string is stored, not the mapper object; the model resolves
        // it back through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so a null or empty ids value throws
        // InvalidSettingsException and nothing reaches the settings argument.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        ids.setText(nodeSettings.ids());
        // getResponseMapper throws NoSuchElementException when the loaded identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
