package com.bratavan.nodes.brevo.v3.operation.getfolder;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * The dialog pane of Get a folder node.
 */
class GetFolderNodeDialog extends NodeDialogPane {

    /* settings */
    private final GetFolderNodeSettings nodeSettings = new GetFolderNodeSettings();

    /* components */
    private JSpinner folderId;
    /**
     * Items are the mapper objects from GetFolderNodeSettings.MAPPERS. The settings store only
     * each mapper's identifier string.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new dialog pane.
     */
    GetFolderNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a two-row grid, each row holding a label, an empty spacer and an input. Only the
     * input column gets weightx 1, so it alone takes any extra width.
     */
    private Component createOptionsPanel() {

        // parent panel for this tab
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0; // do not try to resize
        c.fill = GridBagConstraints.NONE; // do not stretch
        c.anchor = GridBagConstraints.EAST; // stick to the right
        final LabelButton folderIdLabel = new LabelButton("Folder Id:");
        panel.add(folderIdLabel, c);

        // add empty label for alignment
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; // overwrite component attributes as weight could have been changed
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1; // now allow for stretching
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded, so any int is accepted. The
        // default is 0 and the step is 1.
        folderId = new JSpinner(new SpinnerNumberModel(GetFolderNodeSettings.FOLDER_ID_DEFAULT_VALUE,
                GetFolderNodeSettings.FOLDER_ID_MINIMUM_VALUE, GetFolderNodeSettings.FOLDER_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(folderId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0; // do not try to resize
        c.fill = GridBagConstraints.NONE; // do not stretch
        c.anchor = GridBagConstraints.EAST; // stick to the right
        panel.add(new LabelButton("Result Format:"), c);

        // add empty label for alignment
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; // overwrite component attributes as weight could have been changed
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1; // now allow for stretching
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetFolderNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // The cast holds because the spinner model was built from Integer values.
        nodeSettings.folderId((int) folderId.getValue());
        // The identifier is stored, not the mapper, and is resolved back to a mapper through
        // MAPPERS.
        nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());

        // Validating before writing makes the dialog refuse to apply an empty result format.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // if settings have invalid values or can not be loaded just use the
        // default settings which have been inited during construction of the dialog
        nodeSettings.loadSettingsFrom(settings);

        folderId.setValue(nodeSettings.folderId());
        // getResponseMapper returns an element of MAPPERS, the same instances the combo box holds,
        // so the selection finds its entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
