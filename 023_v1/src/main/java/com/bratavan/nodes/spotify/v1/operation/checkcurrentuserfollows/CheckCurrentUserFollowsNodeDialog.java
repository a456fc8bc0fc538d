/*
 * Provides the configuration dialog for the follow-check node: a single "Options" tab with three
 * rows, a combo box for the type restricted to the settings' TYPE_VALUES, a free-text field for
 * the ids, and a combo box of response mappers. The dialog keeps its own settings object as a
 * buffer. Loading copies stored settings into that object and then into the widgets. Saving goes
 * the other way, widgets into the object, which is validated before anything is written.
 */
package com.bratavan.nodes.spotify.v1.operation.checkcurrentuserfollows;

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

/**
 * Dialog for the "CheckCurrentUserFollows" Node.
 * 
 * This node dialog derives from {@link NodeDialogPane}.
 */
class CheckCurrentUserFollowsNodeDialog extends NodeDialogPane {

    /**
     * Separate from the node model's settings instance; the two only meet through the NodeSettings
     * passed to load and save.
     */
    private final CheckCurrentUserFollowsNodeSettings nodeSettings = new CheckCurrentUserFollowsNodeSettings();

    private JComboBox<String> type;
    private JTextField ids;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    CheckCurrentUserFollowsNodeDialog() {

        // The panel must be built here because loadSettingsFrom and saveSettingsTo dereference the
        // widget fields this call creates.
        this.addTab("Options", this.createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row uses three columns: the label at gridx 0 (east-anchored, not stretched), an
        // empty spacer label at gridx 1, and the input at gridx 2, whose weightx of 1.0 gives it
        // all extra width.
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton typeLabel = new LabelButton("Type:");
        panel.add(typeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        type = new JComboBox<String>(CheckCurrentUserFollowsNodeSettings.TYPE_VALUES);
        panel.add(type, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds ResponseMapper objects rather than strings, so the renderer set below
        // controls how each entry is drawn.
        resultFormat = new JComboBox<ResponseMapper>(CheckCurrentUserFollowsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // getSelectedItem returns Object, hence the cast; the combo only contains TYPE_VALUES
        // strings.
        nodeSettings.type((String) type.getSelectedItem());
        nodeSettings.ids(ids.getText());
        // Only the mapper's identifier string is stored; getResponseMapper later resolves it back
        // to the first mapper with an equal identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty Ids field throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        // For a non-editable JComboBox, a stored value not among TYPE_VALUES leaves the current
        // selection unchanged.
        type.setSelectedItem(nodeSettings.type());
        ids.setText(nodeSettings.ids());
        // getResponseMapper throws if no entry in MAPPERS has the stored identifier, which would
        // abort loading the dialog.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
