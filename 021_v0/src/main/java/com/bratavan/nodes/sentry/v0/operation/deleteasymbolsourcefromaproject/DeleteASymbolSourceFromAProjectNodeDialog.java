/*
 * Builds the Swing options dialog for a node that deletes a symbol source: three text fields for
 * organization, project and id, plus a combo box for the result format. The dialog keeps its own
 * settings object, separate from the node model's, and values move between the two only through
 * the NodeSettings handed to saveSettingsTo and loadSettingsFrom. Loading copies stored values
 * into the widgets. Saving copies the widgets back, validates them and then writes them, so the
 * dialog cannot be applied while a required field is empty.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteasymbolsourcefromaproject;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class DeleteASymbolSourceFromAProjectNodeDialog extends NodeDialogPane {

    /**
     * Used only to convert between widgets and NodeSettings; all four fields are overwritten on
     * every load and save, so nothing from an earlier opening of the dialog survives in it.
     */
    private final DeleteASymbolSourceFromAProjectNodeSettings nodeSettings =
            new DeleteASymbolSourceFromAProjectNodeSettings();

	private JTextField organizationIdOrSlug;

	private JTextField projectIdOrSlug;

	private JTextField id;

	private JComboBox<ResponseMapper> resultFormat;

    DeleteASymbolSourceFromAProjectNodeDialog() {
        // Options tab
        final Component optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    /**
     * Lays out four rows on a three-column grid: an east-anchored label in column 0, an empty
     * spacer label in column 1 and the input in column 2. Only the input column gets horizontal
     * weight, so it takes all extra width when the dialog is resized.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every cell; GridBagLayout copies the constraints when a
        // component is added, so later changes to c affect only components added afterwards.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // path parameters

        c.gridy = 0;

    	// organizationIdOrSlug

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        // weightx is still 0.0 here from the label step, so the spacer never grows; it is raised
        // to 1.0 only for the input column.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns only set the preferred width; the HORIZONTAL fill lets the field stretch
        // beyond it.
        organizationIdOrSlug  = new JTextField(30);
        panel.add(organizationIdOrSlug , c);

    	// projectIdOrSlug

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug  = new JTextField(30);
        panel.add(projectIdOrSlug , c);

    	// id

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        id  = new JTextField(30);
        panel.add(id , c);

        // result format field

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the same mapper instances as the settings class, so the instance
        // returned by getResponseMapper can be selected again in loadSettingsFrom.
        resultFormat = new JComboBox<>(DeleteASymbolSourceFromAProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * Widgets are copied into the settings first and validated before anything is written, so an
     * empty field raises InvalidSettingsException with a field-specific message and leaves the
     * stored settings unchanged.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

    	// get values from GUI
    	nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    	nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    	nodeSettings.id(id.getText());
    	// Only the mapper's identifier string is stored, not the mapper object; the settings class
    	// turns it back into a mapper when it is looked up.
    	nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Widgets are filled from freshly loaded settings. A text field that was never saved comes
     * back as null, and setText(null) leaves that field empty.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {

    	// read properties
        nodeSettings.loadSettingsFrom(settings);

        // populate components
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        id.setText(nodeSettings.id());
        // The stored identifier is turned back into a mapper instance; an identifier that matches
        // no mapper makes getResponseMapper throw before the selection changes.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
